/*
 * An effect that reads one UTF string and, when applied, passes it to the GameState's setTitle.
 * The instance argument is unused.
 */
package unnamed;

import java.io.DataInputStream;

public final class SetNameEvent extends Effect {
	private String text;

	public SetNameEvent(DataInputStream stream) {
		try {
			// 读取显示的文本
			text = stream.readUTF();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void apply(GameState owner, EventArea instance) {
		// 赋值控制屏幕的名字
		owner.setTitle(text);
		// 显示到界面上
	}
}
