/*
 * Fills a ViewPager with one banner page per Image: each page inflates a tile, loads the image URL
 * for the current device through Glide and limits the caption to as many lines as fit the
 * container. A Glide listener swaps the progress bar for the image or, on failure, for the caption
 * text, and tags the ImageView with a LoadImageInfo describing the outcome. Page clicks pass the
 * image's actions to the hosting fragment. On the global test system every image request carries a
 * Basic Authorization header built by the nested BasicAuthorization factory.
 */
package de.dordefen.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaderFactory;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import de.dordefen.MyTimeApplication;
import de.dordefen.R;
import de.dordefen.helper.LoadImageInfo;
import de.dordefen.helper.MyTimeProgressBar;
import de.dordefen.helper.UrlManager;
import de.dordefen.model.Action;
import de.dordefen.model.Image;

import java.util.List;

public class SlideshowAdapter extends PagerAdapter {

    private static final String TAG = SlideshowAdapter.class.getName();
    private Context mContext;
    private List<Image> mImages;
    private LayoutInflater mInflater;
    /**
     * Stays null except on the global test system; instantiateItem chooses between a plain URL
     * load and a header-carrying GlideUrl based on it.
     */
    private LazyHeaders authHeader = null;
    /**
     * Caption line limit shared by all pages: it stays at 3 until a measurement succeeds, and a
     * page that cannot be measured reuses the last measured value.
     */
    private double maxLines = 3f;
    private CatalogCategoriesAdapter.ICatalogCategoriesAdapter mICatalogCategoriesAdapter;

    SlideshowAdapter(Fragment fragment, List<Image> imageList) {
        this.mContext = fragment.getContext();
        this.mImages = imageList;

        // Testsysteme sind mit Passwort geschuetzt
        if (MyTimeApplication.useSystem == MyTimeApplication.Server.SYSTEM_TEST_GLOBAL) {
            authHeader = new LazyHeaders.Builder()
                    .addHeader("Authorization", new BasicAuthorization("USERNAME", "PASSWORD"))
                    .build();
        }

        try {
            // The fragment becomes the click receiver, so a fragment without this interface fails
            // here at construction rather than on the first click.
            mICatalogCategoriesAdapter = (CatalogCategoriesAdapter.ICatalogCategoriesAdapter) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException("Fragment must implement ISlideshowAdapterInteractionListener.");
        }
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated view itself as the page key, so an identity
        // comparison is enough.
        return (view == object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {

        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = mInflater.inflate(R.layout.tile_one_line_image, container, false);
        final ImageView imageView = itemView.findViewById(R.id.imageView_banner);
        final TextView textViewBanner = itemView.findViewById(R.id.tv_bannerText);
        final MyTimeProgressBar progressBar = itemView.findViewById(R.id.progressBar);

        String url = mImages.get(position).getImageDevices().getCurrentDevice(mContext).getUrl();
        // Relative paths get the shop base prefixed, e.g. "/img/a.jpg" becomes UrlManager.SHOP_URL
        // followed by "/img/a.jpg"; absolute and null URLs pass through unchanged.
        if (url != null && url.startsWith("/")) {
            url = UrlManager.SHOP_URL + url;
        }

        final Action[] actions = mImages.get(position).getActions();

        imageView.setContentDescription(mImages.get(position).getDescription());
        textViewBanner.setText(mImages.get(position).getDescription());

        // measure(0, 0) passes unspecified width and height, so the caption measures at its
        // natural one-line height.
        textViewBanner.measure(0, 0);

        // Either height is 0 when nothing has been laid out yet, e.g. before the pager's first
        // layout pass, and the division is skipped.
        if (container.getMeasuredHeight() > 0 && textViewBanner.getMeasuredHeight() > 0) {
            double h1 = container.getMeasuredHeight();
            double h2 = textViewBanner.getMeasuredHeight();
            // Example: container 300 px and caption 40 px give floor(7.5) = 7 lines.
            maxLines = Math.floor(h1 / h2);
        }
        textViewBanner.setMaxLines((int) maxLines);

        // INVISIBLE keeps the image's layout space while the progress bar shows; the request
        // listener sets the final visibility.
        imageView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The actions array is captured when the page is instantiated, so each page keeps
                // its own actions.
                mICatalogCategoriesAdapter.onExecuteActions(actions);
            }
        });

        if (authHeader == null) {
            // Setup the request to download the image using Glide.
            // Glide is used for downloading and caching the image as well.
            Glide.with(mContext)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(createRequestListener(imageView, textViewBanner, progressBar))
                    .into(imageView);
        } else {
            Glide.with(mContext)
                    .load(new GlideUrl(url, authHeader))
                    // Rest wie oben ...
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(createRequestListener(imageView, textViewBanner, progressBar))
                    .into(imageView);
        }

        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The root of the tile layout must be a FrameLayout, otherwise this cast throws.
        container.removeView((FrameLayout) object);
    }

    /**
     * Glide calls buildHeader when it makes the request, so the header value is produced only when
     * an image is actually fetched.
     */
    public static class BasicAuthorization implements LazyHeaderFactory {
        private final String username;
        private final String password;

        public BasicAuthorization(String username, String password) {
            this.username = username;
            this.password = password;
        }

        @Override
        public String buildHeader() {
            StringBuilder builder = new StringBuilder();

            String credentials = this.username + ":" + this.password;

            // getBytes uses the platform default charset.
            byte[] encoded = credentials.getBytes();
            builder.append("Basic ");
            // NO_WRAP keeps the encoded value on one line, since a header value cannot contain
            // line breaks; e.g. "a:b" yields "Basic YTpi".
            builder.append(Base64.encodeToString(encoded, Base64.NO_WRAP));

            return builder.toString();
        }
    }

    private RequestListener<Drawable> createRequestListener(final ImageView imageView, final TextView textViewError, final MyTimeProgressBar progressBar) {

        return new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // The views are captured from the page; the check keeps the listener from touching
                // a missing view.
                if (imageView != null && textViewError != null && progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                    imageView.setVisibility(View.GONE);
                    // The caption text view doubles as the error display, so on failure only the
                    // description remains visible.
                    textViewError.setVisibility(View.VISIBLE);

                    // Ladeinfo am ImageView hinterlegen
                    LoadImageInfo loadImageInfo = new LoadImageInfo();
                    loadImageInfo.setLoadSuccessful(false);
                    loadImageInfo.setMaxHeight(0);
                    // Readers of tag R.id.add see an unsuccessful load with max height 0.
                    imageView.setTag(R.id.add, loadImageInfo);
                }

                if (MyTimeApplication.isDevMode) {
                    Log.e(TAG, "Banner-Exception: Url " + "\"" + model + "\"" + " konnte nicht geladen werden! " + (e != null ? e.toString() : ""));
                }
                // Returning false lets Glide continue its own failure handling for the target.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                // Laden des Bildes erfolgreich: Fortschritt und Text ausblenden, Bild anzeigen
                if (imageView != null && textViewError != null && progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    textViewError.setVisibility(View.GONE);

                    LoadImageInfo loadImageInfo = new LoadImageInfo();
                    loadImageInfo.setLoadSuccessful(true);
                    // The drawable's intrinsic height becomes the max height; per the Drawable
                    // contract it is -1 when the drawable has no intrinsic size.
                    loadImageInfo.setMaxHeight(resource.getIntrinsicHeight());

                    imageView.setTag(R.id.add, loadImageInfo);

                }
                // Returning false lets Glide put the drawable into the ImageView itself.
                return false;
            }
        };
    }
}
