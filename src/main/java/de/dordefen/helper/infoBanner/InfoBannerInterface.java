package de.dordefen.helper.infoBanner;

/**
 * Interface for {@link InfoBanner}
 */
public interface InfoBannerInterface
{
    /**
     * Simple {@link InfoBanner#show()} event callback
     */
    interface OnShowListener
    {
        void onShow();
    }

    /**
     * Simple {@link InfoBannerInterface#dismiss()} or {@link InfoBannerInterface#dismiss(long)} event callback
     */
    interface OnDismissListener
    {
        void onDismiss();
    }

    /**
     * Simple onClick event callback
     */
    interface OnClickListener
    {
        void onClick(final InfoBannerInterface banner);
    }

    /**
     * method to hide banner
     */
    void dismiss();

    /**
     * method to hide banner after a delay
     *
     * @param hideDelay milliseconds
     */
    void dismiss(final long hideDelay);
}
