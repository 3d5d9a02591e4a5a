package validation;

public class SpotValidator {
}
