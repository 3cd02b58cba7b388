package cn.com.zalrivik.venvy.data.config;

/**
 * One chat bubble; id, videoId, version, modified, created and hidden are write-only here.
 */
public final class Detail
{
  private String id;
  private String videoId;
  private String version;
  /**
   * Defaults to false, so a bubble counts as not shown until set otherwise.
   */
  private boolean shown;
  private String modified;
  private String created;
  /**
   * Defaults to 0 (no image resource) until an avatar is set.
   */
  private int avatar;
  private String time;
  private String hidden;
  private String title;

  public final int getAvatar()
  {
    return this.avatar;
  }

  public final String getTime()
  {
    return this.time;
  }

  public final String getTitle()
  {
    return this.title;
  }

  public final boolean isShown()
  {
    return this.shown;
  }

  public final void setId(String paramString)
  {
    this.id = paramString;
  }

  public final void setVideoId(String paramString)
  {
    this.videoId = paramString;
  }

  public final void setVersion(String paramString)
  {
    this.version = paramString;
  }

  public final void setShown(boolean paramBoolean)
  {
    this.shown = paramBoolean;
  }

  public final void setModified(String paramString)
  {
    this.modified = paramString;
  }

  public final void setCreated(String paramString)
  {
    this.created = paramString;
  }

  public final void setAvatar(int paramInt)
  {
    this.avatar = paramInt;
  }

  public final void setTime(String paramString)
  {
    this.time = paramString;
  }

  public final void setHidden(String paramString)
  {
    this.hidden = paramString;
  }

  public final void setTitle(String paramString)
  {
    this.title = paramString;
  }
}
