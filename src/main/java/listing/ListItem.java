package listing;

public class ListItem {
}
