/*
 * Pairs a list of Widget items with an int status; status can be set but has no getter, and items
 * stay null until set.
 */
package cn.com.zalrivik.venvy.data.overlay;

import java.util.List;

public final class Frame
{
  private List<Widget> items;
  private int status;

  public final List<Widget> getItems()
  {
    return this.items;
  }

  public final void setItems(List<Widget> paramList)
  {
    this.items = paramList;
  }

  public final void setStatus(int paramInt)
  {
    this.status = paramInt;
  }
}
