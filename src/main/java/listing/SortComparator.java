package listing;

public class SortComparator {
}
