/*
 * A plain holder whose four fields are each set and read through matching setters and getters with
 * no checks. getImages returns the stored list of Link objects itself, and any field never set
 * reads back as null.
 */
package cn.com.zalrivik.venvy.data.video;

import java.util.List;

/**
 * A card set: its description, button text and link, and the card images.
 */
public final class Group
{
  private String linkUrl;
  private String buttonText;
  /**
   * Each Link exposes only its url to readers.
   */
  private List<Link> images;
  private String description;

  public final String getLinkUrl()
  {
    return this.linkUrl;
  }

  public final String getButtonText()
  {
    return this.buttonText;
  }

  public final List<Link> getImages()
  {
    return this.images;
  }

  public final String getDescription()
  {
    return this.description;
  }

  public final void setLinkUrl(String paramString)
  {
    this.linkUrl = paramString;
  }

  public final void setImages(List<Link> paramList)
  {
    this.images = paramList;
  }

  public final void setButtonText(String paramString)
  {
    this.buttonText = paramString;
  }

  public final void setDescription(String paramString)
  {
    this.description = paramString;
  }
}
