package de.dordefen.helper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerViewOnScrollListenerLoadData extends RecyclerView.OnScrollListener
{
    private final String TAG = getClass().getName();

    private static final int HIDE_THRESHOLD = 20;

    private final LinearLayoutManager mLinearLayoutManager;

    private int previousTotal = 0;

    private boolean loading = true;

    /**
     * Schwellwert, um die Liste nachzulesen (wenn 5 Eintraege vor Listenende,
     * dann ist der Thrahold erreicht).
     */
    private final int visibleThreshold = 5;

    private int firstVisibleItem;

    private int visibleItemCount;

    private int totalItemCount;

    private int firstVisibleItemPosition;

    private int currentPage = 0;

    /**
     * Anzahl an Items, die in einem Request geholt werden sollen aus der Liste.
     * Beispiel, wenn 10 uebergeben wird, werden 10 Items geholt danach 20 usw...
     */
    private final int mAmountLoadItems;


    private int scrolledDistance = 0;

    private boolean controlsVisible = true;


    protected RecyclerViewOnScrollListenerLoadData(final LinearLayoutManager layoutManager, final int amountLoadItems)
    {
        if (amountLoadItems < 1)
        {
            mAmountLoadItems = 1;
        }

        else
        {
            mAmountLoadItems = amountLoadItems;
        }

        this.mLinearLayoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy)
    {
        super.onScrolled(recyclerView, dx, dy);

        visibleItemCount = recyclerView.getChildCount();

        totalItemCount = mLinearLayoutManager.getItemCount();

        firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

        firstVisibleItemPosition = mLinearLayoutManager.findFirstCompletelyVisibleItemPosition();

        onRolled(firstVisibleItemPosition);

        /**
         * nachdem alle neuen Items geladen wurden, wird dies durch ein weiteres Loading
         * vom ersten Listenaufruf angezeigt. Nachdem die Daten geladen wurden wird geprueft,
         * ob weitere geladen werden muessen. Dabei wird geprueft, ob die Liste mehr Items
         * besitzt, als die Liste in der Vergangenheit gehabt hat. Mit den anderen Attributen
         * wird geprueft, ob man am Ende der Liste ist und dabei der Schwellwert erreicht
         * wurde um weitere zu holen
         */
        if (loading)
        {
            if (totalItemCount > previousTotal)
            {
                loading = false;
                previousTotal = totalItemCount;
            }
        }

        final int first = mLinearLayoutManager.findFirstCompletelyVisibleItemPosition();

        /*
         * Dadurch wird erreicht, dass der Refresh-Layout nur aktiviert wird, wenn sich
         * die RecyclingView im höchsten Position befindet, ansonsten wird diese Elment
         * deaktiviert.
         */

        if (first == 0)
            onEnableRefreshLayout();

        else
            onDisableRefreshLayout();

        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold))
        {
            currentPage = (totalItemCount / mAmountLoadItems) + 1;

            onLoadMore(currentPage);
            loading = true;
        }


        if (scrolledDistance > HIDE_THRESHOLD && controlsVisible)
        {
            onHide();
            controlsVisible = false;
            scrolledDistance = 0;
        }

        else if (scrolledDistance < -HIDE_THRESHOLD && !controlsVisible)
        {
            onShow();
            controlsVisible = true;
            scrolledDistance = 0;
        }

        if((controlsVisible && dy > 0) || (!controlsVisible && dy < 0))
        {
            scrolledDistance += dy;
        }
    }

    public abstract void onHide();

    public abstract void onShow();

    /**
     * Wird aufgerufen, wenn die Liste ans Ende ist und wenn Daten geholt werden muessen.
     * Es wird die aktuelle Seite uebergeben
     */
    public abstract void onLoadMore(final int page);

    /**
     * Wird aufgerufen, um auf durch Scrollen (onScrolled()) an einer gewissen Position
     * zu reagieren.
     */
    public abstract void onRolled(final int firstVisibleItemPosition);

    public abstract void onEnableRefreshLayout();

    public abstract void onDisableRefreshLayout();
}
