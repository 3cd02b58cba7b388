package cn.com.zalrivik.venvy.data.video;

/**
 * Holds only a label, which can be set but not read.
 */
public final class Marker
{
  private String label;

  public final void setLabel(String paramString)
  {
    this.label = paramString;
  }
}
