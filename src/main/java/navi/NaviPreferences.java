package navi;

public class NaviPreferences {
}
