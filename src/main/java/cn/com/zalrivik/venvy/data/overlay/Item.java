/*
 * Five string fields, id, project, name, bundleId and type, that can only be set; no getter
 * exists, so nothing in this class reads them back.
 */
package cn.com.zalrivik.venvy.data.overlay;

public final class Item
{
  private String id;
  private String project;
  private String name;
  private String bundleId;
  private String type;

  public final void setId(String paramString)
  {
    this.id = paramString;
  }

  public final void setName(String paramString)
  {
    this.name = paramString;
  }

  public final void setType(String paramString)
  {
    this.type = paramString;
  }

  public final void setProject(String paramString)
  {
    this.project = paramString;
  }

  public final void setBundleId(String paramString)
  {
    this.bundleId = paramString;
  }
}
