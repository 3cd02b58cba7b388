/*
 * Carries one page of Detail items plus paging strings; only total and items can be read, and both
 * come back exactly as set, or null if never set.
 */
package cn.com.zalrivik.venvy.data.config;

import java.util.List;

/**
 * A page of chat bubbles; pageNumber, time and pageSize are write-only here.
 */
public final class Section
{
  private String pageNumber;
  private String total;
  private String time;
  /**
   * getItems returns this list itself, so a caller that changes it changes the section.
   */
  private List<Detail> items;
  private String pageSize;

  public final String getTotal()
  {
    return this.total;
  }

  public final List<Detail> getItems()
  {
    return this.items;
  }

  public final void setPageNumber(String paramString)
  {
    this.pageNumber = paramString;
  }

  public final void setTotal(String paramString)
  {
    this.total = paramString;
  }

  public final void setTime(String paramString)
  {
    this.time = paramString;
  }

  public final void setItems(List<Detail> paramList)
  {
    this.items = paramList;
  }

  public final void setPageSize(String paramString)
  {
    this.pageSize = paramString;
  }
}
