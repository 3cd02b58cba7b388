package cn.com.zalrivik.venvy.data.overlay;

import java.util.List;

/**
 * A vote: its style, its options and the dates it is valid; the dates cannot be read back.
 */
public final class Block
{
  private List<Text> options;
  private Style validDate;
  private String style;

  public final String getStyle()
  {
    return this.style;
  }

  public final List<Text> getOptions()
  {
    return this.options;
  }

  public final void setOptions(List<Text> paramList)
  {
    this.options = paramList;
  }

  public final void setValidDate(Style paramStyle)
  {
    this.validDate = paramStyle;
  }

  public final void setStyle(String paramString)
  {
    this.style = paramString;
  }
}
