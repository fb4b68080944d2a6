/*
 * Supplies the pages of a ViewPager that swipes through product images given as a list of URLs,
 * one page per entry. Each page is inflated from a layout holding a ZoomImageView, into which
 * Glide loads the image. The inflated view itself is the key object returned to the pager, so
 * isViewFromObject compares by identity and destroyItem removes that same view.
 */
package de.dordefen.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.dordefen.MyTimeApplication;
import de.dordefen.R;
import de.dordefen.helper.ZoomImageView;

import java.util.List;

public class ProductDetailImageAdapterViewPager extends PagerAdapter {

  private final String TAG = getClass().getName();
  private final LayoutInflater mInflater;
  private final Context context;
  private final List<String> mImages;

  public ProductDetailImageAdapterViewPager(Context context, List<String> images) {
    mImages = images;
    this.context = context;
    mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public int getCount() {
    return mImages.size();
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    View itemView = mInflater.inflate(R.layout.product_detail_image, container, false);

    ZoomImageView imageView = itemView.findViewById(R.id.imageView_product);

    // Images that fail to load show photo_default. An exception thrown by the call itself is
    // logged to Logcat only in dev mode and always reported to Crashlytics.
    try {
      Glide
          .with(context)
          .load(mImages.get(position))
          .error(R.drawable.photo_default)
          .diskCacheStrategy(DiskCacheStrategy.ALL)
          .into(imageView);
    } catch (Exception exception) {
      if (MyTimeApplication.isDevMode) {
        Log.e(TAG, "Produktbild von der URL: " + mImages.get(position) + " konnte nicht geladen werden wegen der Exception: " + exception);
      }
      FirebaseCrashlytics.getInstance().log("Produktbild der URL: " + mImages.get(position) + " konnte nicht geladen werden");
      FirebaseCrashlytics.getInstance().recordException(exception);
    }
    // The page is added even when loading threw, so the pager still gets a view for its position.
    container.addView(itemView);

    return itemView;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    // The cast relies on the root of product_detail_image being a LinearLayout; any other root
    // would throw ClassCastException here.
    container.removeView((LinearLayout) object);
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }
}
