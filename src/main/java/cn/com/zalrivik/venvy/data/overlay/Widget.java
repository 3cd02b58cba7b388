package cn.com.zalrivik.venvy.data.overlay;

import java.util.List;

/**
 * Overlay widget with layout strings, a focus overlay, a header panel, media and child overlays.
 */
public final class Widget
{
  /**
   * Alpha, extra, kind, mode, padding, role, subtitle, summary, tag, tooltip, width and height can
   * only be written here.
   */
  private String alpha;
  private String category;
  /**
   * A plain int with no range check; it defaults to 0 when unset.
   */
  private int count;
  private String description;
  /**
   * Defaults to false until setEnabled is called.
   */
  private boolean enabled;
  private String extra;
  private Overlay focus;
  /**
   * The tag's own id ("_id") and its card index ("cardIndex"), as the server sends them.
   */
  private String group;
  private String color;
  private Panel header;
  private String height;
  private List<Overlay> items;
  private String kind;
  private Media media;
  private Item mode;
  private String padding;
  private String role;
  private String subtitle;
  private String summary;
  private String tag;
  private String title;
  private String tooltip;
  private String width;

  public final String getCategory()
  {
    return this.category;
  }

  public final int getCount()
  {
    return this.count;
  }

  public final String getDescription()
  {
    return this.description;
  }

  public final Overlay getFocus()
  {
    return this.focus;
  }

  public final String getGroup()
  {
    return this.group;
  }

  public final String getColor()
  {
    return this.color;
  }

  public final Panel getHeader()
  {
    return this.header;
  }

  /**
   * Returns the stored list itself, or null if it was never set.
   */
  public final List<Overlay> getItems()
  {
    return this.items;
  }

  public final Media getMedia()
  {
    return this.media;
  }

  public final String getTitle()
  {
    return this.title;
  }

  public final boolean isEnabled()
  {
    return this.enabled;
  }

  public final void setAlpha(String paramString)
  {
    this.alpha = paramString;
  }

  public final void setCategory(String paramString)
  {
    this.category = paramString;
  }

  public final void setCount(int paramInt)
  {
    this.count = paramInt;
  }

  public final void setDescription(String paramString)
  {
    this.description = paramString;
  }

  public final void setEnabled(boolean paramBoolean)
  {
    this.enabled = paramBoolean;
  }

  public final void setExtra(String paramString)
  {
    this.extra = paramString;
  }

  public final void setFocus(Overlay paramOverlay)
  {
    this.focus = paramOverlay;
  }

  public final void setGroup(String paramString)
  {
    this.group = paramString;
  }

  public final void setColor(String paramString)
  {
    this.color = paramString;
  }

  public final void setHeader(Panel paramPanel)
  {
    this.header = paramPanel;
  }

  public final void setHeight(String paramString)
  {
    this.height = paramString;
  }

  public final void setItems(List<Overlay> paramList)
  {
    this.items = paramList;
  }

  public final void setKind(String paramString)
  {
    this.kind = paramString;
  }

  public final void setMedia(Media paramMedia)
  {
    this.media = paramMedia;
  }

  /**
   * Stores an overlay Item under the name mode; there is no getter for it.
   */
  public final void setMode(Item paramItem)
  {
    this.mode = paramItem;
  }

  public final void setPadding(String paramString)
  {
    this.padding = paramString;
  }

  public final void setRole(String paramString)
  {
    this.role = paramString;
  }

  public final void setSubtitle(String paramString)
  {
    this.subtitle = paramString;
  }

  public final void setSummary(String paramString)
  {
    this.summary = paramString;
  }

  public final void setTag(String paramString)
  {
    this.tag = paramString;
  }

  public final void setTitle(String paramString)
  {
    this.title = paramString;
  }

  public final void setTooltip(String paramString)
  {
    this.tooltip = paramString;
  }

  public final void setWidth(String paramString)
  {
    this.width = paramString;
  }
}
