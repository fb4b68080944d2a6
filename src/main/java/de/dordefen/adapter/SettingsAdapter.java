/*
 * Shows a list of settings rows in a RecyclerView, with a header, switch, one-button, two-button
 * or text layout chosen from each item's type. onCreateViewHolder inflates the layout and
 * ViewHolder looks up only the views that layout needs, then onBindViewHolder fills them and
 * attaches listeners that call back into the hosting fragment. User toggles of a switch are
 * debounced per switch by a CountDownTimer held in an array indexed by the switch's view tag. That
 * array and the tag counter are set up in onAttachedToRecyclerView, so that must run before any
 * switch ViewHolder is created.
 */
package de.dordefen.adapter;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import de.dordefen.R;
import de.dordefen.model.SettingsItem;

import java.util.List;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.ViewHolder> {

    private final String TAG = this.getClass().getName();

    /**
     * Next tag number to give a newly created switch ViewHolder; reset to 0 whenever the adapter
     * is attached.
     */
    private int switchCounter;
    private List<SettingsItem> mSettingsItemList;
    /**
     * One pending debounce timer per switch tag, sized by getSwitchCount when attached; a slot
     * stays null until that switch is first toggled.
     */
    private CountDownTimer[] cooldownTimerSwitchCompats;
    private Context mContext;
    private ISettingsAdapterInteractionListener mISettingsAdapterInteractionListener;

    /**
     * The fragment serves as both the source of the Context and the listener, so it must implement
     * ISettingsAdapterInteractionListener.
     */
    public SettingsAdapter(Fragment fragment, List<SettingsItem> settingsItemList) {
        this.switchCounter = 0;
        this.mSettingsItemList = settingsItemList;
        this.mContext = fragment.getContext();

        // A failed cast is rethrown with a message naming the required interface.
        try {
            mISettingsAdapterInteractionListener = (ISettingsAdapterInteractionListener) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException("Fragment must implement ISettingsAdapterInteractionListener.");
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        if (viewType == SettingsItem.HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_subheader, parent, false);
            return new ViewHolder(view, viewType);
        }
        if (viewType == SettingsItem.SWITCH) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tile_one_line_switch, parent, false);
            return new ViewHolder(view, viewType);
        }
        if (viewType == SettingsItem.BUTTON) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tile_one_line_button, parent, false);
            return new ViewHolder(view, viewType);
        }
        if (viewType == SettingsItem.BUTTONS) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tile_one_line_two_buttons, parent, false);
            return new ViewHolder(view, viewType);
        }
        // Any type not matched above, including TEXT, falls back to the plain text layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tile_one_line_text, parent, false);
        return new ViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position)
    {
        // Exactly one of the type branches below matches, and it uses only the views that
        // ViewHolder filled for that same type; the other view fields are null.
        if (mSettingsItemList.get(position).getItemType() == SettingsItem.HEADER) {
            holder.header.setText(mSettingsItemList.get(position).getHeaderTitle());
        }

        if (mSettingsItemList.get(position).getItemType() == SettingsItem.SWITCH) {
            holder.switchWidget.setText(mSettingsItemList.get(position).getText());
            holder.switchWidget.setChecked(mSettingsItemList.get(position).isChecked());
            holder.switchWidget.setTextColor(mSettingsItemList.get(position).getTextColor(mContext));
            holder.switchWidget.setEnabled(mSettingsItemList.get(position).isEnabled());

            // The listener is replaced on every bind, so a recycled holder never reports for the
            // item it showed before.
            holder.switchWidget.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                    // Nur auf Aenderungen durch den Benutzer reagieren
                    if (holder.switchWidget.isPressed()) {
                        // The position is read at toggle time and captured in the timer, so the
                        // callback reports the row that was toggled even if binding changes later.
                        final int pos = holder.getAdapterPosition();
                        int idx = Integer.parseInt(buttonView.getTag().toString());

                        // Cancelling the pending timer means only the last toggle within the
                        // cooldown is reported. Example: on at t=0 ms and off at t=300 ms cancels
                        // the first timer, and onCheckedChange(pos, false) fires once at about
                        // t=1100 ms.
                        if (cooldownTimerSwitchCompats[idx] != null) {
                            cooldownTimerSwitchCompats[idx].cancel();
                        }
                        countDownTimerCooldown(idx, pos, isChecked);
                    }
                }

                private void countDownTimerCooldown(final int finalIdx, final int finalPos, final boolean isChecked) {
                    // 800 ms with no work on tick; only onFinish matters, so the timer acts as a
                    // delay that can be cancelled.
                    cooldownTimerSwitchCompats[finalIdx] = new CountDownTimer(800, 1) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            mISettingsAdapterInteractionListener.onCheckedChange(finalPos, isChecked);
                        }
                    };
                    cooldownTimerSwitchCompats[finalIdx].start();
                }
            });
        }

        if (mSettingsItemList.get(position).getItemType() == SettingsItem.BUTTON) {
            holder.button1.setText(mSettingsItemList.get(position).getButton1Text());

            holder.button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION means the holder no longer matches an item, for example while it
                    // is being removed, so the click is ignored.
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The type is read again at click time from the current position rather than
                    // from the bound one; types other than privacy and settings do nothing.
                    if (mSettingsItemList.get(holder.getAdapterPosition()).getButton1Type() == SettingsItem.BUTTON_TYPE_PRIVACY) {
                        mISettingsAdapterInteractionListener.onOpenPrivacy();
                    } else if (mSettingsItemList.get(holder.getAdapterPosition()).getButton1Type() == SettingsItem.BUTTON_TYPE_SETTINGS) {
                        mISettingsAdapterInteractionListener.onOpenAppSettings();
                    }
                }
            });
        }

        if (mSettingsItemList.get(position).getItemType() == SettingsItem.BUTTONS) {
            holder.button1.setText(mSettingsItemList.get(position).getButton1Text());
            holder.button2.setText(mSettingsItemList.get(position).getButton2Text());

            holder.button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (mSettingsItemList.get(holder.getAdapterPosition()).getButton2Type() == SettingsItem.BUTTON_TYPE_BACK_TO_SHOP)
                        mISettingsAdapterInteractionListener.onOpenShop();
                }
            });
            holder.button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (mSettingsItemList.get(holder.getAdapterPosition()).getButton1Type() == SettingsItem.BUTTON_TYPE_PRIVACY) {
                        mISettingsAdapterInteractionListener.onOpenPrivacy();
                    }
                }
            });
        }

        if (mSettingsItemList.get(position).getItemType() == SettingsItem.TEXT) {
            // Rows that fell back to the text layout but are not of type TEXT stay unbound.
            holder.textViewDescription.setText(mSettingsItemList.get(position).getText());
            holder.textViewDescription.setTextColor(mSettingsItemList.get(position).getTextColor(mContext));
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
        // Resetting the counter together with resizing the array keeps new tags starting at slot
        // 0.
        switchCounter = 0;
        cooldownTimerSwitchCompats = new CountDownTimer[getSwitchCount()];
    }

    /**
     * Implemented by the fragment passed to the constructor; every call comes from a click or a
     * finished switch cooldown.
     */
    public interface ISettingsAdapterInteractionListener {
        void onCheckedChange(int pos, boolean isChecked);

        void onOpenAppSettings();

        void onOpenPrivacy();

        void onOpenShop();
    }

    /**
     * die ViewHolder-Klasse - verweise auf die einzelnen Views innerhalb einer Zeile
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView header;
        SwitchCompat switchWidget;
        Button button1;
        Button button2;
        TextView textViewDescription;

        public ViewHolder(View itemView, int itemType)
        {
            super(itemView);

            if (itemType == SettingsItem.HEADER) {
                header = itemView.findViewById(R.id.textView_subheader);
            } else if (itemType == SettingsItem.SWITCH) {
                switchWidget = itemView.findViewById(R.id.switch1);
                // The tag belongs to this holder, not to a list position, so a recycled switch
                // keeps its timer slot.
                switchWidget.setTag(switchCounter++);
                // A null typeface makes the switch use the default typeface.
                switchWidget.setTypeface(null);
            } else if (itemType == SettingsItem.BUTTON) {
                button1 = itemView.findViewById(R.id.button_place_holder);
            } else if (itemType == SettingsItem.BUTTONS) {
                button1 = itemView.findViewById(R.id.button_left);
                button2 = itemView.findViewById(R.id.button_right);
            } else {
                textViewDescription = itemView.findViewById(R.id.textView_description);
            }

        }
    }

    @Override
    public int getItemCount() {
        return mSettingsItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mSettingsItemList.get(position).getItemType();
    }

    /**
     * Counts the SWITCH items in the list. Example: HEADER, SWITCH, SWITCH, TEXT gives 2, so tags
     * 0 and 1 are valid timer slots.
     */
    private int getSwitchCount() {
        int idx = 0;
        for (int i = 0; i < getItemCount(); i++) {
            if (getItemViewType(i) == SettingsItem.SWITCH) {
                idx++;
            }
        }
        return idx;
    }
}
