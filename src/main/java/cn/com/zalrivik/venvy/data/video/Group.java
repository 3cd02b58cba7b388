package cn.com.zalrivik.venvy.data.video;

import java.util.List;

/**
 * Named group of links, readable through code, label and name.
 */
public final class Group
{
  private String code;
  private String label;
  private List<Link> items;
  private String name;

  public final String getCode()
  {
    return this.code;
  }

  public final String getLabel()
  {
    return this.label;
  }

  /**
   * Returns the stored list itself, or null if it was never set.
   */
  public final List<Link> getItems()
  {
    return this.items;
  }

  public final String getName()
  {
    return this.name;
  }

  public final void setCode(String paramString)
  {
    this.code = paramString;
  }

  public final void setItems(List<Link> paramList)
  {
    this.items = paramList;
  }

  public final void setLabel(String paramString)
  {
    this.label = paramString;
  }

  public final void setName(String paramString)
  {
    this.name = paramString;
  }
}
