package net.lorrerel.platform.pure;

/**
 * Maps drop actions to the platform's modifier conventions. The pure implementation keeps the
 * action that Java derived from the modifier keys.
 */
public class DnDModifierMapper
{
	private static final DnDModifierMapper instance = new DnDModifierMapper();

	private DnDModifierMapper()
	{
	}

	public static DnDModifierMapper getInstance()
	{
		return instance;
	}

	/**
	 * Returns the drop action unchanged.
	 */
	public int getMappedAction( int dropAction )
	{
		return dropAction;
	}
}
