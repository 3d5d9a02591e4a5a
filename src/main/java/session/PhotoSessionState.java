package session;

public class PhotoSessionState {
}
