package unnamed;

// The selected item of a menu, which MainMenuScreen reads and turns
public class OptionMenuState {
	public int selected;
}
