/*
 * Behaves like ListState, except that Enter switches back to list state and sends a reset to the
 * listener.
 */
package app.completion;

class ResetState extends ListState {
    ResetState(CompletionController controller) {
        super(controller);
    }

    @Override
    void onEnter() {
        controller.setState(controller.getListState());
        controller.notifyReset();
    }
}
