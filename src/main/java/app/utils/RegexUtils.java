package app.utils;

public class RegexUtils {
}
