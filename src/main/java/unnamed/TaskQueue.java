/*
 * Holds posted tasks until drainTo hands them to another sink. Each task records whether it was a
 * plain post (-1), a front post (-2) or a delayed post with its delay.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

class TaskQueue implements Scheduler, TaskSink {

    final private List<Task> tasks = new ArrayList();

    @Override
    public void post(Runnable r) {
        tasks.add(new Task(r));
    }

    @Override
    public void postAtFront(Runnable r) {
        tasks.add(new Task(r, -2));
    }

    @Override
    public void postDelayed(Runnable r, long delay) {
        // A delay of -1 or -2 here cannot be told apart from a plain or front post when draining.
        tasks.add(new Task(r, delay));
    }

    @Override
    public void remove(Runnable r) {
        try {
            // Task equality compares only the runnable, so this removes every copy of r whatever
            // its delay. Any exception, such as one from a null r, is swallowed.
            final Task x = new Task(r);
            //noinspection StatementWithEmptyBody
            while (tasks.remove(x)) {
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void drainTo(TaskSink dispatcher) {
        for (int i = 0, size = tasks.size(); i < size; i++) {
            final Task task = tasks.get(i);
            // Front tasks go first, in queue order, and each is removed, so i and size step back.
            // Example: [A plain, B front, C delayed 500] gives postAtFront(B), post(A),
            // postDelayed(C, 500).
            if (task.delay == -2) {
                dispatcher.postAtFront(task.runnable);
                tasks.remove(i);
                i--;
                size--;
            }

        }

        for (int i = 0, size = tasks.size(); i < size; i++) {
            final Task task = tasks.get(i);
            if (task.delay == -1) {
                dispatcher.post(task.runnable);
            } else {
                dispatcher.postDelayed(task.runnable, task.delay);
            }
        }

        tasks.clear();
    }

    static class Task {

        final Runnable runnable;
        final long delay;

        Task(Runnable r) {
            runnable = r;
            delay = -1;
        }

        Task(Runnable r, long delay) {
            this.runnable = r;
            this.delay = delay;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Task && runnable.equals(((Task) o).runnable);
        }
    }
}
