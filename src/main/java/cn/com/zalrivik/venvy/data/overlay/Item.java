package cn.com.zalrivik.venvy.data.overlay;

/**
 * Every field is write-only; no getters are defined.
 */
public final class Item
{
  private String category;
  private String label;
  private String name;
  private String note;
  private String path;

  /**
   * All five setters store their value without checking it, nulls included.
   */
  public final void setCategory(String paramString)
  {
    this.category = paramString;
  }

  public final void setName(String paramString)
  {
    this.name = paramString;
  }

  public final void setPath(String paramString)
  {
    this.path = paramString;
  }

  public final void setLabel(String paramString)
  {
    this.label = paramString;
  }

  public final void setNote(String paramString)
  {
    this.note = paramString;
  }
}
