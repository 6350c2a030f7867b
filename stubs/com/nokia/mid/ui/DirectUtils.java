/*
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves: it wraps a MIDP 2.0
 * Graphics in a DirectGraphics that draws with drawRegion's Sprite transforms.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                int transform;
                // A value that combines several flags matches no case and draws untransformed
                // here, whereas Nokia's DirectGraphics applies the combination.
                switch (manipulation) {
                case FLIP_HORIZONTAL:
                    transform = Sprite.TRANS_MIRROR;
                    break;
                case FLIP_VERTICAL:
                    transform = Sprite.TRANS_MIRROR_ROT180;
                    break;
                case ROTATE_90:
                    transform = Sprite.TRANS_ROT270;
                    break;
                case ROTATE_180:
                    transform = Sprite.TRANS_ROT180;
                    break;
                case ROTATE_270:
                    transform = Sprite.TRANS_ROT90;
                    break;
                default:
                    transform = Sprite.TRANS_NONE;
                }
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y,
                        anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
            }

            public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset,
                    int nPoints, int argbColor) {
                // The alpha byte is dropped, so a translucent ARGB colour draws opaque here,
                // unlike Nokia's DirectGraphics.
                g.setColor(argbColor & 0xFFFFFF);
                // A fan of triangles from the first point fills a convex polygon.
                for (int i = 1; i + 1 < nPoints; i++) {
                    g.fillTriangle(xPoints[xOffset], yPoints[yOffset],
                            xPoints[xOffset + i], yPoints[yOffset + i],
                            xPoints[xOffset + i + 1], yPoints[yOffset + i + 1]);
                }
            }
        };
    }
}
