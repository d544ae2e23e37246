// Stand-in for decodes.comp.ComputationProcessor: compile-only; the retrieval executive only declares a field of this type.
package decodes.comp;

/**
 * Placeholder for the decoding-time computation processor. No member is used by the project.
 */
public class ComputationProcessor
{
}
