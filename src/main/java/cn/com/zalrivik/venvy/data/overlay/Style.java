package cn.com.zalrivik.venvy.data.overlay;

/**
 * Color and font stored as raw strings with no getters.
 */
public final class Style
{
  private String color;
  private String font;

  public final void setColor(String paramString)
  {
    this.color = paramString;
  }

  public final void setFont(String paramString)
  {
    this.font = paramString;
  }
}
