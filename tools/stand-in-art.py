#!/usr/bin/env python3
"""Platzhalter-Bilder der App (Ersatz für die fehlende Original-Grafik): je Bild eine einfarbige Form.

Kacheln, Banner- und Hinweissymbole, die der Code nur anzeigt, werden Vektor-XML (24dp); Bilder, die der Code
mit BitmapFactory dekodiert (Aktions-/Hinweissymbole, große Push-Symbole), werden kleine PNG-Dateien.
Nebeneinander gezeigte Bilder unterscheiden sich in Farbe und Form.
Aufruf im Projektverzeichnis: python3 tools/stand-in-art.py
"""
import struct
import zlib

DRAWABLE = "src/main/res/drawable/"

# Pfade im 24er-Raster der Vektoren; dieselben Formen rastert png() für die PNG-Dateien
SHAPES = {
    "square": "M4,4H20V20H4Z",
    "disc": "M12,3A9,9 0 1,1 12,21A9,9 0 1,1 12,3Z",
    "diamond": "M12,2L22,12L12,22L2,12Z",
    "triangle": "M12,3L22,21H2Z",
}
ORDER = ["square", "disc", "diamond", "triangle"]
COLOURS = ["#C62828", "#1565C0", "#2E7D32", "#6A1B9A", "#EF6C00", "#00838F", "#AD1457", "#283593", "#6D4C41"]

# Kachelmenüs (R.array.menu_*), Reihenfolge wie dort; Nachbarn bekommen verschiedene Farben und Formen
TILES = [
    ["tile_orders", "tile_loyalty_points", "tile_moin_card", "tile_customer_area", "tile_password_change", "tile_account_remove"],
    ["tile_current", "tile_our_market", "tile_service", "tile_food_and_more", "tile_mytime_magazine", "tile_topseller"],
    ["tile_contact", "tile_deposit_service", "tile_deposit_refund", "tile_deposit_pick_up", "tile_privacy_policy",
     "tile_imprint", "tile_terms", "tile_rights_of_revovation", "tile_info"],
    # Lieferbanner (InfoBannerManager) und Kühl-/Tiefkühl-/Gewichtssymbole der Produktkarte
    ["tile_deliver", "tile_pickup"],
    ["ic_cool", "ic_freeze", "ic_weight"],
]

# BitmapFactory.decodeResource: DisturberInfo, Notes (24 px) und PushNotificationPopup (64 px, rund beschnitten)
PROMOTIONS = ["ic_promotion_discount", "ic_promotion_new", "ic_promotion_recommendation", "ic_promotion_extra",
              "ic_promotion_warning", "ic_promotion_cash_back", "ic_promotion_competition", "ic_promotion_buy_and_win",
              "ic_promotion_addmore"]
PUSH = ["ic_notification_company", "ic_mytime_neu", "ic_empfehlung", "ic_g_aktion_2", "ic_schwein", "ic_multibuy_2"]

VECTOR = """<vector xmlns:android="http://schemas.android.com/apk/res/android"
    android:width="24dp" android:height="24dp"
    android:viewportWidth="24" android:viewportHeight="24">
    <path android:fillColor="#FF{colour}" android:pathData="{path}" />
</vector>
"""


def inside(shape, x, y):
    """Liegt der Punkt (im 24er-Raster) in der Form?"""
    if shape == "square":
        return 4 <= x <= 20 and 4 <= y <= 20
    if shape == "disc":
        return (x - 12) ** 2 + (y - 12) ** 2 <= 81
    if shape == "diamond":
        return abs(x - 12) + abs(y - 12) <= 10
    return 3 <= y <= 21 and abs(x - 12) <= (y - 3) * 10 / 18


def png(name, size, shape, colour):
    rgb = bytes.fromhex(colour[1:])
    rows = b""
    for py in range(size):
        rows += b"\0"
        for px in range(size):
            x, y = (px + 0.5) * 24 / size, (py + 0.5) * 24 / size
            rows += rgb + b"\xff" if inside(shape, x, y) else b"\0\0\0\0"

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))

    with open(DRAWABLE + name + ".png", "wb") as f:
        f.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 6, 0, 0, 0))
                + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))


for group in TILES:
    for i, name in enumerate(group):
        with open(DRAWABLE + name + ".xml", "w") as f:
            f.write(VECTOR.format(colour=COLOURS[i][1:], path=SHAPES[ORDER[i % 4]]))
for i, name in enumerate(PROMOTIONS):
    png(name, 24, ORDER[i % 4], COLOURS[i])
for i, name in enumerate(PUSH):
    png(name, 64, "disc", COLOURS[i + 1])
