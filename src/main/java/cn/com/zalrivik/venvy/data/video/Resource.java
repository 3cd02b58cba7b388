/*
 * Four string fields filled through setters; readers can get only name and url, both returned
 * exactly as stored and null until set.
 */
package cn.com.zalrivik.venvy.data.video;

/**
 * Named resource with a URL; click and id are write-only here.
 */
public final class Resource
{
  /**
   * Stored as a string, not a flag or a count; nothing here interprets it.
   */
  private String click;
  private String id;
  private String name;
  private String url;

  public final String getName()
  {
    return this.name;
  }

  public final String getUrl()
  {
    return this.url;
  }

  public final void setClick(String paramString)
  {
    this.click = paramString;
  }

  public final void setId(String paramString)
  {
    this.id = paramString;
  }

  public final void setName(String paramString)
  {
    this.name = paramString;
  }

  public final void setUrl(String paramString)
  {
    this.url = paramString;
  }
}
