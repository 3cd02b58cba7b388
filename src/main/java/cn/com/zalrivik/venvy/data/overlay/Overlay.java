package cn.com.zalrivik.venvy.data.overlay;

/**
 * Overlay geometry kept as unparsed strings; units are left to whoever reads them.
 */
public final class Overlay
{
  private String anchor;
  private String caption;
  private String height;
  /**
   * Label can be set but has no getter.
   */
  private String label;
  private String margin;
  private String padding;
  private String top;
  /**
   * No setter makes this true; only hide writes it, and there is no getter.
   */
  private boolean visible;
  private String width;

  public final String getAnchor()
  {
    return this.anchor;
  }

  public final String getCaption()
  {
    return this.caption;
  }

  public final String getHeight()
  {
    return this.height;
  }

  public final String getMargin()
  {
    return this.margin;
  }

  public final String getPadding()
  {
    return this.padding;
  }

  public final String getTop()
  {
    return this.top;
  }

  public final String getWidth()
  {
    return this.width;
  }

  /**
   * Clears the flag, but nothing shown here reads it.
   */
  public final void hide()
  {
    this.visible = false;
  }

  public final void setAnchor(String paramString)
  {
    this.anchor = paramString;
  }

  public final void setCaption(String paramString)
  {
    this.caption = paramString;
  }

  public final void setHeight(String paramString)
  {
    this.height = paramString;
  }

  public final void setLabel(String paramString)
  {
    this.label = paramString;
  }

  public final void setMargin(String paramString)
  {
    this.margin = paramString;
  }

  public final void setPadding(String paramString)
  {
    this.padding = paramString;
  }

  public final void setTop(String paramString)
  {
    this.top = paramString;
  }

  public final void setWidth(String paramString)
  {
    this.width = paramString;
  }
}
