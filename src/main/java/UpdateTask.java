/*
 * Timer task that forwards each scheduled run to its canvas's tick method.
 */
import java.util.TimerTask;

public class UpdateTask extends TimerTask
{
    public MainCanvas canvas;

    public UpdateTask(MainCanvas canvas)
    {
        super();
        this.canvas = canvas;
    }

    public void run()
    {
        canvas.tick();
    }
}
