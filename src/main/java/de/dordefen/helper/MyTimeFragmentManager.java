/*
 * Keeps fragments in one container view of a fragment activity in order: it replaces the fragment
 * in that container, shows dialogs, reads and clears the back stack, and forwards progress-bar and
 * layout refresh calls to the visible fragment. Every public method first checks the activity with
 * MyTimeUtility. Each one then resolves the FragmentManager through getSupportFragmentManager,
 * which caches both the manager and the FragmentActivity in fields on first use. getActiveFragment
 * is the shared lookup: the fragment currently in the container, and only if it is visible.
 * openFragment and the forwarding methods do nothing when no such fragment exists.
 */
package de.dordefen.helper;

import android.app.Activity;
import android.os.CountDownTimer;
import android.util.Log;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import de.dordefen.MyTimeApplication;
import de.dordefen.activity.MainActivity;
import de.dordefen.fragment.BasketFragment;
import de.dordefen.fragment.CatalogFragment;
import de.dordefen.fragment.CustomGridFragment;
import de.dordefen.fragment.CustomWebViewFragment;
import de.dordefen.fragment.FavoriteListFragment;
import de.dordefen.fragment.OrdersFragment;
import de.dordefen.fragment.ProductDetailFragment;

public class MyTimeFragmentManager {

    /**
     * The full class name serves as the default log tag when printFragmentsOnStack gets a null
     * tag.
     */
    final private String TAG = getClass().getName();
    /**
     * Filled on the first successful lookup and kept from then on, so later calls reuse this
     * manager even when passed a different activity.
     */
    private FragmentManager fragmentManager;
    private FragmentActivity fragActivity;
    /**
     * Holds the pending delayed log run, so a new printFragmentsOnStack call can cancel the
     * previous one.
     */
    private CountDownTimer countDownTimer;
    /**
     * Id of the layout container whose fragment counts as active; 0 makes getActiveFragment and
     * openFragment return without acting.
     */
    private int containerViewId;
    private final MyTimeUtility myTimeUtility;

    /**
     * Written and read only by openFragment, which stops when the activity lifecycle is DESTROYED.
     */
    private Lifecycle.State currentState;

    /**
     * The container id is fixed for the life of this object, so one instance manages exactly one
     * container.
     */
    public MyTimeFragmentManager(int containerViewId) {
        this.containerViewId = containerViewId;
        myTimeUtility = new MyTimeUtility();
    }

    /**
     * Returns null when the activity fails the validity check or is finishing; otherwise the
     * cached manager, taken from the activity on the first call.
     */
    private FragmentManager getSupportFragmentManager(Activity activity) {
        if (!myTimeUtility.isActivityValid(activity)) return null;
        FragmentActivity fragActivity = getFragActivity(activity);
        if (fragActivity == null) return null;
        if (fragmentManager == null)
            fragmentManager = fragActivity.getSupportFragmentManager();
        return fragmentManager;
    }



    /**
     * The cast activity is cached on the first call and reused; a finishing activity yields null
     * rather than an exception.
     */
    private FragmentActivity getFragActivity(Activity activity) {
        if (!myTimeUtility.isActivityValid(activity)) return null;
        // Wenn die übergebene Klasse(activity) nicht von FragmentActivity erbt,
        // wird eine ClassCastException geworfen!
        if (!(activity instanceof FragmentActivity)) {
            // Only a FragmentActivity provides a support FragmentManager, so any other Activity
            // type is rejected here.
            throw new ClassCastException("Klasse "
                    + activity.toString() + " kann nicht in eine FragmentActivity "
                    + "umgewandelt werden.");
        }
        if (fragActivity == null) fragActivity = (FragmentActivity) activity;
        if (!fragActivity.isFinishing())
            return fragActivity;
        else return null;
    }


    public void clearFragmentStack(Activity activity) {
        if (!myTimeUtility.isActivityValid(activity)) return;
        FragmentManager supportFragmentManager = getSupportFragmentManager(activity);
        if (supportFragmentManager == null) return;
        // popBackStack only schedules a pop, so the count does not drop while looping; with three
        // entries it runs three times and queues three pops.
        for (int i = 0; i < supportFragmentManager.getBackStackEntryCount(); i++) {
            supportFragmentManager.popBackStack();
        }
    }

    /**
     * Diese Methode gibt zurück, ob aktuell der Fragment Backstack leer ist.
     *
     * @param activity Aktuelle Activity
     */
    public boolean isFragmentBackStackEmpty(Activity activity) {
        // An invalid activity or missing manager is reported as an empty stack.
        if (!myTimeUtility.isActivityValid(activity)) return true;
        FragmentManager supportFragmentManager = getSupportFragmentManager(activity);
        if (supportFragmentManager == null) return true;
        return supportFragmentManager.getBackStackEntryCount() <= 0;
    }

    /**
     * Diese Methode gibt zurück, ob das übergebene Fragment gerade das aktive Fragment ist.
     *
     * @param activity  Aktuelle Activity.
     * @param className Der Tag des Fragments im FragmentManager als String.
     */
    public boolean isFragmentVisible(Activity activity, String className) {
        if (!myTimeUtility.isActivityValid(activity)) return false;
        Fragment activeFragment = getActiveFragment(activity);
        if (activeFragment == null
                || activeFragment.getTag() == null
                || className == null) {
            return false;
        }
        // Fragments opened through openFragment carry their simple class name as tag, so callers
        // pass names like "CatalogFragment".
        return activeFragment.getTag().equals(className);
    }

    public Fragment getActiveFragment(Activity activity) {
        if (!myTimeUtility.isActivityValid(activity)) return null;
        FragmentManager supportFragmentManager = getSupportFragmentManager(activity);
        Fragment activeFragment;
        if (supportFragmentManager == null)
            return null;
        // Without a container id there is nothing to look up.
        if (containerViewId == 0) return null;
        activeFragment = supportFragmentManager.findFragmentById(containerViewId);
        // A fragment that is attached but hidden or not yet shown counts as no active fragment.
        if (activeFragment == null || !activeFragment.isVisible()) return null;
        return activeFragment;
    }

    /**
     * Diese Methode loggt alle aktuell im Backstack des FragmentManagers befindlichen Fragmente.
     *
     * @param activity Aktuelle Activity
     * @param TAG      Log-Tag
     */
    public void printFragmentsOnStack(Activity activity, String TAG) {
        // Copied into a final local because the timer callback runs later and needs a fixed value.
        final String tag = TAG == null ? this.TAG : TAG;
        if (!myTimeUtility.isActivityValid(activity)) return;
        // Cancelling first means rapid repeated calls produce only one log output, 800 ms after
        // the last call.
        if (countDownTimer != null) countDownTimer.cancel();
        // Total 800 ms with a 1 ms interval; onTick does nothing, so only the delay matters.
        countDownTimer = new CountDownTimer(800, 1) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                FragmentManager supportFragmentManager = getSupportFragmentManager(activity);
                if (supportFragmentManager == null) return;
                int fragments = supportFragmentManager.getBackStackEntryCount();
                if (fragments >= 1) {
                    // Die FragementList beginnt bei 0!
                    for (int i = fragments - 1; i >= 0; i--) {
                        // Logs from the newest entry (highest index) down to index 0; each entry
                        // name is the tag of the fragment that was replaced when it was added.
                        String fragmentName = supportFragmentManager.getBackStackEntryAt(i).getName();
                        Log.i(tag, " Ebene " + i + " | Fragment " + fragmentName);
                    }
                    Log.i(tag, "- - - - - - - - - - - - - - - - - - - - ");
                } else {
                    Log.w(tag, "Es sind keine Fragmente im Stack vorhanden!");
                }
            }
        }.start();
    }

    /**
     * Diese Methode öffnet das angefragte Fragment und fügt es dem Fragment-Stack hinzu.
     *
     * @param activity       Aktuelle Activity
     * @param fragment       Das zu öffnende Fragment
     * @param addToBackStack Der Boolean, ob das Fragment dem Stack hinzugefügt werden soll oder nicht
     */
    public void openFragment(Activity activity, Fragment fragment, boolean addToBackStack) {
        try {
            // Only a MainActivity passes this cast; any other activity throws, is caught, and is
            // treated as DESTROYED so the method returns below.
            currentState = ((MainActivity) activity)
                    .getLifecycle().getCurrentState();
        } catch (Exception e) {
            currentState = Lifecycle.State.DESTROYED;
            if (MyTimeApplication.isDevMode)
                Log.e(TAG, "In der Activity \""
                        + activity.getClass().getSimpleName()
                        + "\" konnte kein Lifecycle entnommen werden!");
        }
        if (fragment == null) return;
        if (!myTimeUtility.isActivityValid(activity)) return;
        if (currentState.equals(Lifecycle.State.DESTROYED)) return;
        FragmentManager supportFragmentManager = getSupportFragmentManager(activity);
        // A visible fragment must already be in the container; without one no transaction is
        // started, so the very first fragment cannot be placed through this method.
        Fragment backgroundFragment = getActiveFragment(activity);
        if (supportFragmentManager == null || backgroundFragment == null) return;
        if (containerViewId == 0) return;
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        // The new fragment is tagged with its simple class name, which isFragmentVisible later
        // compares against.
        transaction.replace(containerViewId, fragment, fragment.getClass().getSimpleName());
        // The back stack entry is named after the fragment being replaced, e.g. replacing a
        // fragment tagged "CatalogFragment" with a ProductDetailFragment adds an entry named
        // "CatalogFragment".
        String tag = backgroundFragment.getTag();
        if (addToBackStack)
            transaction.addToBackStack(tag);
        transaction.commit();
    }

    public void openDialogFragment(Activity activity, DialogFragment dialog, Fragment bottomFragment) {
        if (dialog == null) return;
        if (!myTimeUtility.isActivityValid(activity)) return;
        if (getFragActivity(activity) == null) return;
        FragmentManager supportFragmentManager = getSupportFragmentManager(activity);
        if (supportFragmentManager == null) return;
        if (bottomFragment == null) return;
        // The target is the parent of bottomFragment, not bottomFragment itself, and is null when
        // bottomFragment sits directly in the activity.
        dialog.setTargetFragment(bottomFragment.getParentFragment(), 0);
        // Shown with an empty tag, so the dialog cannot be found later by a tag lookup.
        dialog.show(supportFragmentManager, "");
    }

    /**
     * Synchronized so concurrent callers toggle the progress bar one at a time on this manager;
     * only the six listed fragment types react, all others are ignored.
     */
    public synchronized void showProgressBarOnActiveFragment(Activity activity, boolean status) {
        try {
            Fragment activeFragment = getActiveFragment(activity);
            if (activeFragment == null) return;
            if (activeFragment instanceof BasketFragment) {
                ((BasketFragment) activeFragment).showProgressBar(status);
            } else if (activeFragment instanceof OrdersFragment) {
                ((OrdersFragment) activeFragment).showProgressBar(status);
            } else if (activeFragment instanceof CatalogFragment) {
                ((CatalogFragment) activeFragment).showProgressBar(status);
            } else if (activeFragment instanceof FavoriteListFragment) {
                ((FavoriteListFragment) activeFragment).showProgressBar(status);
            } else if (activeFragment instanceof CustomWebViewFragment) {
                ((CustomWebViewFragment) activeFragment).showProgressBar(status);
            } else if (activeFragment instanceof ProductDetailFragment) {
                ((ProductDetailFragment) activeFragment).showProgressBar(status);
            }
        } catch (ClassCastException exception) {
            // A cast failure is swallowed and logged only in dev mode.
            if (MyTimeApplication.isDevMode) Log.e(TAG, exception.toString());
        }
    }

    /**
     * Same dispatch as showProgressBarOnActiveFragment, but it also covers CustomGridFragment; an
     * unlisted or missing active fragment leaves everything unchanged.
     */
    public void updateActiveFragment(Activity activity) {
        try {
            Fragment activeFragment = getActiveFragment(activity);
            if (activeFragment == null) return;
            if (activeFragment instanceof BasketFragment) {
                ((BasketFragment) activeFragment).updateLayout();
            } else if (activeFragment instanceof OrdersFragment) {
                ((OrdersFragment) activeFragment).updateLayout();
            } else if (activeFragment instanceof CatalogFragment) {
                ((CatalogFragment) activeFragment).updateLayout();
            } else if (activeFragment instanceof FavoriteListFragment) {
                ((FavoriteListFragment) activeFragment).updateLayout();
            } else if (activeFragment instanceof CustomWebViewFragment) {
                ((CustomWebViewFragment) activeFragment).updateLayout();
            } else if (activeFragment instanceof ProductDetailFragment) {
                ((ProductDetailFragment) activeFragment).updateLayout();
            } else if (activeFragment instanceof CustomGridFragment) {
                ((CustomGridFragment) activeFragment).updateLayout();
            }
        } catch (ClassCastException exception) {
            // Errors here are silent outside dev mode.
            if (MyTimeApplication.isDevMode) Log.e(TAG, exception.toString());
        }
    }
}
