package cn.com.zalrivik.venvy.data.config;

/**
 * One config entry; badge, caption, color, icon, link and target are write-only here.
 */
public final class Detail
{
  private String badge;
  private String caption;
  private String color;
  /**
   * Defaults to false, so an entry counts as disabled until set otherwise.
   */
  private boolean enabled;
  private String icon;
  private String link;
  /**
   * Defaults to 0 when never set, so unset entries share the same priority.
   */
  private int priority;
  private String subtitle;
  private String target;
  private String title;

  public final int getPriority()
  {
    return this.priority;
  }

  public final String getSubtitle()
  {
    return this.subtitle;
  }

  public final String getTitle()
  {
    return this.title;
  }

  public final boolean isEnabled()
  {
    return this.enabled;
  }

  public final void setBadge(String paramString)
  {
    this.badge = paramString;
  }

  public final void setCaption(String paramString)
  {
    this.caption = paramString;
  }

  public final void setColor(String paramString)
  {
    this.color = paramString;
  }

  public final void setEnabled(boolean paramBoolean)
  {
    this.enabled = paramBoolean;
  }

  public final void setIcon(String paramString)
  {
    this.icon = paramString;
  }

  public final void setLink(String paramString)
  {
    this.link = paramString;
  }

  public final void setPriority(int paramInt)
  {
    this.priority = paramInt;
  }

  public final void setSubtitle(String paramString)
  {
    this.subtitle = paramString;
  }

  public final void setTarget(String paramString)
  {
    this.target = paramString;
  }

  public final void setTitle(String paramString)
  {
    this.title = paramString;
  }
}
