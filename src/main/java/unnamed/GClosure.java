package unnamed;

	// a queued event: its icon in the events strip (-1 = empty slot) and its text
public final class GClosure {
	public FishGame owner;
	public byte action;
	public MessageText message;

	public GClosure( FishGame owner, byte action, MessageText message )
	{
		this.owner = owner;
		this.action = action;
		this.message = message;
	}

	public final void copyFrom( GClosure other )
	{
		action = other.action;
		message = other.message;
	}
}
