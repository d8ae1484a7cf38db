/*
 * Sets up the colors and paints used to draw shadows. Three black tones fade in alpha from 68 to
 * 20 to 0 out of 255. The shadow paint uses the start color, the clear paint is transparent, and
 * the corner and edge paints are dithered fills.
 */
package ui.shadow;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.core.graphics.ColorUtils;

/**
 * Holds the colors, paints, path and gradient stops used to draw shadows.
 */
public final class ShadowRenderer {
  public static final int[] threeStopColors = new int[3];
  public static final float[] threeStopPositions = new float[] {0f, .5f, 1f};

  public static final int[] fourStopColors = new int[4];
  /**
   * The leading 0 duplicates the first stop, so the first two of the four colors sit at the same
   * position.
   */
  public static final float[] fourStopPositions = new float[] {0, 0f, .5f, 1f};

  // Pre-defined colors used to build the shadow.
  public int startColor;
  public int midColor;
  public int endColor;

  public final Paint cornerPaint;
  public final Paint edgePaint;

  public final Paint shadowPaint = new Paint();
  public final Paint clearPaint = new Paint();

  public final Path path = new Path();


  public ShadowRenderer() {
    startColor = ColorUtils.setAlphaComponent(Color.BLACK, 68);
    midColor = ColorUtils.setAlphaComponent(Color.BLACK, 20);
    endColor = ColorUtils.setAlphaComponent(Color.BLACK, 0);
    shadowPaint.setColor(startColor);
    clearPaint.setColor(Color.TRANSPARENT);

    cornerPaint = new Paint(Paint.DITHER_FLAG);
    cornerPaint.setStyle(Paint.Style.FILL);
    // The Paint copy constructor copies the dither flag and fill style at this moment; later
    // changes to either paint do not carry over to the other.
    edgePaint = new Paint(cornerPaint);
  }
}
