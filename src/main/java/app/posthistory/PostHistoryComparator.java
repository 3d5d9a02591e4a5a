package app.posthistory;

import java.util.Comparator;

import app.postdata.LocalPost;

// Orders entries by descending sort key
public class PostHistoryComparator implements Comparator
{
  /**
   * The higher sort key comes first. Equal keys return 0, so a stable sort keeps their input
   * order. Arguments that are not LocalPost make compare throw ClassCastException.
   */
  public int compareByOrder(LocalPost fileBean1, LocalPost fileBean2) {
    if (fileBean1.getPostedTime() == fileBean2.getPostedTime())
    {
      return 0;
    }
    return fileBean1.getPostedTime() < fileBean2.getPostedTime() ? 1 : -1;
  }

  @Override
  public int compare(Object obj1, Object obj2)
  {
    Object fileBean1 = obj1;
    Object fileBean2 = obj2;
    return compareByOrder((LocalPost)fileBean1, (LocalPost)fileBean2);
  }
}
