/*
 * Starts looping playback of a named track from the music resource folder.
 */
package unnamed;

import java.io.DataInputStream;

public final class MusicPlayEffect extends Effect {
	private String musicName;
	
	public MusicPlayEffect(DataInputStream dis){
		try{
			musicName = dis.readUTF();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public final void apply(GameState state, EventArea area){
		// A new player is created on every apply and not kept.
		final MusicPlayer player = new MusicPlayer("/music/"+musicName);
		player.playLooped(1);
		player.play();
	}
}
