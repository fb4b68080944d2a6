/*
 * Shows a product's images in a swipeable ViewPager, with previous and next buttons and a position
 * label. The image URLs come from the intent's "productImages" string list, or an empty list if
 * there is none. mScrollPosition keeps the 1-based page number, which the scroll listener updates
 * and both buttons read. The label is refreshed only when scrolling stops.
 */
package de.dordefen.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import de.dordefen.R;
import de.dordefen.adapter.ProductDetailImageAdapterViewPager;

import java.util.ArrayList;

public class ProductImageSliderActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private TextView textViewImagePosition;
    /**
     * 1-based, so it is one more than the ViewPager's 0-based page index.
     */
    private int mScrollPosition = 1;
    private ArrayList<String> productImageList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_image_slider);

        productImageList = getProductImagesList();

        textViewImagePosition = findViewById(R.id.textView_image_position);
        viewPager = findViewById(R.id.pager);
        Button buttonPrevious = findViewById(R.id.button_previous);
        Button buttonNext = findViewById(R.id.button_next);
        TextView tvClose = findViewById(R.id.tv_close);


        // The first label always shows position 1, even when the list is empty (1 and 0).
        textViewImagePosition.setText(getResources().getString(R.string.placeholderAmountImages, mScrollPosition, productImageList.size()));
        viewPager.setAdapter(new ProductDetailImageAdapterViewPager(this, productImageList));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Updated on each scroll step and not in onPageSelected, so it holds the page the
                // view is on when the scroll finishes.
                mScrollPosition = position + 1;
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // Refreshing only when idle keeps the label from flickering during a swipe.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    textViewImagePosition.setText(getResources().getString(R.string.placeholderAmountImages, mScrollPosition, productImageList.size()));
                }
            }
        });

        buttonPrevious.setOnClickListener(view -> {
            // On page 1 there is nothing before it. Otherwise it moves to index mScrollPosition -
            // 2: position 3, index 2, goes to index 1.
            if (mScrollPosition - 1 != 0) {
                viewPager.setCurrentItem(mScrollPosition - 2, true);
            }
        });

        buttonNext.setOnClickListener(view -> {
            // Moves to index mScrollPosition, the next page; for example, position 2 (index 1)
            // goes to index 2.
            if (mScrollPosition - 1 < productImageList.size()) {
                viewPager.setCurrentItem(mScrollPosition, true);
            }
        });
        tvClose.setOnClickListener(view -> onBackPressed());
    }

    private ArrayList<String> getProductImagesList() {
        // The extra is read twice: once for the null check and once to return it.
        if (getIntent() != null && getIntent().getStringArrayListExtra("productImages") != null) {
            return getIntent().getStringArrayListExtra("productImages");
        }
        return new ArrayList<>();
    }
}
