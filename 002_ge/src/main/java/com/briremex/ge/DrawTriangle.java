/*
 * Maps icon type codes to images made once when the class loads and draws the matching one at a
 * given point. drawTriangle switches on the code to pick a preloaded image; a positive code with
 * no image gets a rectangle outline, while ICON_None or a negative code draws nothing.
 */
package com.briremex.ge;

class DrawTriangle {

    /**
     * Zero and negative codes draw nothing in drawTriangle.
     */
    public static final int ICON_None = 0;
    public static final int ICON_Up = 2101;
    public static final int ICON_UpDark = 2102;
    public static final int ICON_Side = 2103;
    public static final int ICON_Down = 2111;
    public static final int ICON_DownDark = 2112;

    public static final int ICON_PartialUp = 3101;
    public static final int ICON_PartialUpDark = 3102;
    public static final int ICON_PartialUpSide = 3103;
    public static final int ICON_PartialDown = 3111;
    public static final int ICON_PartialDownDark = 3112;
    public static final int ICON_PartialDownSide = 3113;

    static AGraphics.AImage getImage(int type) {
        // The image is named by the code's decimal text, e.g. ICON_Up gives "2101".
        AGraphics.AImage image = new AGraphics.AImage(Integer.toString(type));
        return image;
    }

    /**
     * Created once at class initialization and shared by every drawTriangle call.
     */
    public static final AGraphics.AImage imageUp = getImage(ICON_Up);
    public static final AGraphics.AImage imageUpDark = getImage(ICON_UpDark);
    public static final AGraphics.AImage imageSide = getImage(ICON_Side);
    public static final AGraphics.AImage imageDown = getImage(ICON_Down);
    public static final AGraphics.AImage imageDownDark = getImage(ICON_DownDark);
    public static final AGraphics.AImage imagePartialUp = getImage(ICON_PartialUp);
    public static final AGraphics.AImage imagePartialUpDark = getImage(ICON_PartialUpDark);
    public static final AGraphics.AImage imagePartialUpSide = getImage(ICON_PartialUpSide);
    public static final AGraphics.AImage imagePartialDown = getImage(ICON_PartialDown);
    public static final AGraphics.AImage imagePartialDownDark = getImage(ICON_PartialDownDark);
    public static final AGraphics.AImage imagePartialDownSide = getImage(ICON_PartialDownSide);

    public static void drawTriangle(AGraphics ag, int x, int y, int width, int height, int type) {
        AGraphics.AImage image = null;
        // Codes not listed leave image null and fall to the outline branch.
        switch (type) {
            case ICON_Up:
                image = imageUp;
                break;
            case ICON_UpDark:
                image = imageUpDark;
                break;
            case ICON_Side:
                image = imageSide;
                break;
            case ICON_Down:
                image = imageDown;
                break;
            case ICON_DownDark:
                image = imageDownDark;
                break;
            case ICON_PartialUp:
                image = imagePartialUp;
                break;
            case ICON_PartialUpDark:
                image = imagePartialUpDark;
                break;
            case ICON_PartialUpSide:
                image = imagePartialUpSide;
                break;
            case ICON_PartialDown:
                image = imagePartialDown;
                break;
            case ICON_PartialDownDark:
                image = imagePartialDownDark;
                break;
            case ICON_PartialDownSide:
                image = imagePartialDownSide;
                break;
        }
        // An unlisted positive code such as 9999 gets an outline via drawRect with width and
        // height added to x and y.
        if (image != null) {
            ag.drawImage(image, x, y);
        } else if (type > ICON_None) {
            // no image for this type, draw an outline
            ag.drawRect(x, y, x+width, y+height);
        }
    }
}
