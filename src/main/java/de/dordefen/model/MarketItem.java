/*
 * Pairs a Market with an int type tag; a new item starts as type ITEM_MARKET with an empty Market,
 * and both can be replaced through the setters.
 */
package de.dordefen.model;

public class MarketItem {

    public static final int ITEM_MARKET = 0;

    private int marketItemType;
    private Market market;

    public MarketItem() {
        marketItemType = ITEM_MARKET;
        market = new Market();
    }

    public int getMarketItemType() {
        return marketItemType;
    }

    public void setMarketItemType(int marketItemType) {
        this.marketItemType = marketItemType;
    }

    public Market getMarket() {
        return market;
    }

    public void setMarket(Market market) {
        this.market = market;
    }
}
