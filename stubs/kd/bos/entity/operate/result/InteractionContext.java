// Stand-in for the host platform: never has an interaction.
package kd.bos.entity.operate.result;

public class InteractionContext {
    public String getSimpleMessage() {
        return "";
    }
}
