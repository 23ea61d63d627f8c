package unnamed;

	// a queued event: its icon in the events strip (-1 = empty slot) and its text
public final class GClosure {
	public byte action;
	public MessageText message;

	public GClosure( FishGame owner, byte action, MessageText message )
	{
		this.action = action;
		this.message = message;
	}

	public final void copyFrom( GClosure other )
	{
		action = other.action;
		message = other.message;
	}
}
