package request;

public class UpdateRequestChecker {
}
