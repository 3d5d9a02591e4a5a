/*
 * Sorts local posts newest first by posted time.
 */
package app.posthistory;

import java.util.Comparator;

import app.postdata.LocalPost;

// Orders entries by descending sort key
public class PostHistoryComparator implements Comparator
{
  public int compareByOrder(LocalPost post1, LocalPost post2) {
    if (post1.getPostedTime() == post2.getPostedTime())
    {
      return 0;
    }
    // For times 5 and 9 this gives 1, so the post at 9 sorts ahead; equal times give 0.
    return post1.getPostedTime() < post2.getPostedTime() ? 1 : -1;
  }

  @Override
  public int compare(Object obj1, Object obj2)
  {
    return compareByOrder((LocalPost)obj1, (LocalPost)obj2);
  }
}
