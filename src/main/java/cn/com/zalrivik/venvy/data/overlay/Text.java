package cn.com.zalrivik.venvy.data.overlay;

/**
 * Titled text with a category; all three fields can be read and written.
 */
public final class Text
{
  private String category;
  private String count;
  private String title;

  public final void setCategory(String paramString)
  {
    this.category = paramString;
  }

  public final String getTitle()
  {
    return this.title;
  }

  public final String getCategory()
  {
    return this.category;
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
