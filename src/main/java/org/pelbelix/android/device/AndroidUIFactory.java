package org.pelbelix.android.device;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.microemu.device.ui.AlertUI;
import org.microemu.device.ui.CanvasUI;
import org.microemu.device.ui.CommandUI;
import org.microemu.device.ui.EventDispatcher;
import org.microemu.device.ui.FormUI;
import org.microemu.device.ui.ListUI;
import org.microemu.device.ui.TextBoxUI;
import org.microemu.device.ui.UIFactory;

public class AndroidUIFactory implements UIFactory {

	public EventDispatcher createEventDispatcher(Display display) {
		EventDispatcher eventDispatcher = new EventDispatcher();
		Thread thread = new Thread(eventDispatcher, EventDispatcher.EVENT_DISPATCHER_NAME);
		thread.setDaemon(true);
		thread.start();
		return eventDispatcher;
	}

	public CanvasUI createCanvasUI(Canvas canvas) {
		return new CanvasUI() {
			private Vector commands = new Vector();

			public void addCommandUI(CommandUI cmd) {
				commands.addElement(cmd);
			}

			public void removeCommandUI(CommandUI cmd) {
				commands.removeElement(cmd);
			}

			public void setCommandListener(CommandListener l) {
			}

			public void hideNotify() {
			}

			public void showNotify() {
			}

			public void invalidate() {
			}

			public Vector getCommandsUI() {
				return commands;
			}
		};
	}

	public AlertUI createAlertUI(Alert alert) {
		return null;
	}

	public CommandUI createCommandUI(Command command) {
		return null;
	}

	public FormUI createFormUI(Form form) {
		return null;
	}

	public ListUI createListUI(List list) {
		return null;
	}

	public TextBoxUI createTextBoxUI(TextBox textBox) {
		return null;
	}
}
