package cn.com.zalrivik.venvy.data.overlay;

import java.util.List;

/**
 * Text block with child texts and a style; the style cannot be read back.
 */
public final class Block
{
  private List<Text> items;
  private Style style;
  private String text;

  public final String getText()
  {
    return this.text;
  }

  public final List<Text> getItems()
  {
    return this.items;
  }

  public final void setItems(List<Text> paramList)
  {
    this.items = paramList;
  }

  public final void setStyle(Style paramStyle)
  {
    this.style = paramStyle;
  }

  public final void setText(String paramString)
  {
    this.text = paramString;
  }
}
