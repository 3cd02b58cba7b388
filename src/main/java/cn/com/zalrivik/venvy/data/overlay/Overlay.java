/*
 * Stores an overlay's placement and timing as raw strings (x, y, width, height, time, duration),
 * plus a showTitle string and a visible flag. Getters return the strings exactly as set, so any
 * numeric conversion, and any handling of null or malformed text, falls to the caller.
 */
package cn.com.zalrivik.venvy.data.overlay;

public final class Overlay
{
  private String x;
  private String time;
  private String width;
  /**
   * The id can be set but has no getter.
   */
  private String id;
  private String height;
  private String showTitle;
  private String y;
  /**
   * Starts false by Java default; hide() assigns false, and no method here assigns true or reads
   * it.
   */
  private boolean visible;
  private String duration;

  /**
   * The same raw string setX received; null until set.
   */
  public final String getX()
  {
    return this.x;
  }

  public final String getTime()
  {
    return this.time;
  }

  public final String getWidth()
  {
    return this.width;
  }

  public final String getHeight()
  {
    return this.height;
  }

  public final String getShowTitle()
  {
    return this.showTitle;
  }

  public final String getY()
  {
    return this.y;
  }

  public final String getDuration()
  {
    return this.duration;
  }

  public final void hide()
  {
    this.visible = false;
  }

  public final void setX(String paramString)
  {
    this.x = paramString;
  }

  public final void setTime(String paramString)
  {
    this.time = paramString;
  }

  public final void setWidth(String paramString)
  {
    this.width = paramString;
  }

  public final void setId(String paramString)
  {
    this.id = paramString;
  }

  public final void setHeight(String paramString)
  {
    this.height = paramString;
  }

  public final void setShowTitle(String paramString)
  {
    this.showTitle = paramString;
  }

  public final void setY(String paramString)
  {
    this.y = paramString;
  }

  public final void setDuration(String paramString)
  {
    this.duration = paramString;
  }
}
