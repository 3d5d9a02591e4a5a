package dialogs;

public class InfoDialog {
}
