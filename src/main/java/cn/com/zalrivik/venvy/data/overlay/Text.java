package cn.com.zalrivik.venvy.data.overlay;

/**
 * Titled text with an id; all three fields can be read and written.
 */
public final class Text
{
  private String id;
  private String count;
  private String title;

  public final void setId(String paramString)
  {
    this.id = paramString;
  }

  public final String getTitle()
  {
    return this.title;
  }

  public final String getId()
  {
    return this.id;
  }

  public final void setTitle(String paramString)
  {
    this.title = paramString;
  }

  public final String getCount()
  {
    return this.count;
  }

  public final void setCount(String paramString)
  {
    this.count = paramString;
  }
}
