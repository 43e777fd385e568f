/**
 * Stand-in for the InstruView host's experiment data. FRETView only names it in the loadSDL
 * signatures of its InstruViewPlugin methods, so it holds nothing.
 */
public class ExperimentData
{
}
