/*
 * Stand-in for a sound device, which no machine here has: a Java Sound mixer whose
 * source data lines take audio in any 16-bit PCM format, as the MIDI synthesizer
 * behind MicroEmulator's MMAPI player writes it, pace the writes at the format's
 * real rate and discard the samples. It answers only the calls that Java Sound and
 * the synthesizer make; any other call throws. Not part of the game: only the tests
 * and the start command put it on the class path. Registered in META-INF/services.
 */
package sound;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public final class NullMixerProvider extends MixerProvider {
  private static final Mixer.Info MIXER_INFO = new Mixer.Info("Null mixer", "Sky stubs", "Discards all audio", "1.0") {
  };
  private static final DataLine.Info LINE_INFO = new DataLine.Info(SourceDataLine.class,
      new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, 16,
          AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false));

  private static final Mixer MIXER = (Mixer) Proxy.newProxyInstance(Mixer.class.getClassLoader(),
      new Class[] { Mixer.class }, new InvocationHandler() {
        public Object invoke(Object proxy, Method method, Object[] args) {
          String name = method.getName();
          if (name.equals("getMixerInfo")) {
            return MIXER_INFO;
          }
          if (name.equals("isLineSupported")) {
            return Boolean.valueOf(((Line.Info) args[0]).matches(LINE_INFO));
          }
          if (name.equals("getMaxLines")) {
            return Integer.valueOf(((Line.Info) args[0]).matches(LINE_INFO) ? AudioSystem.NOT_SPECIFIED : 0);
          }
          if (name.equals("getLine")) {
            return Proxy.newProxyInstance(SourceDataLine.class.getClassLoader(),
                new Class[] { SourceDataLine.class }, new NullLine());
          }
          throw new UnsupportedOperationException(name);
        }
      });

  public Mixer.Info[] getMixerInfo() {
    return new Mixer.Info[] { MIXER_INFO };
  }

  public Mixer getMixer(Mixer.Info info) {
    if (info == null || info == MIXER_INFO) {
      return MIXER;
    }
    throw new IllegalArgumentException("no such mixer: " + info);
  }

  /* One source data line: opened, started, written at the format's rate into nothing, closed. */
  private static final class NullLine implements InvocationHandler {
    private AudioFormat format;
    private int bufferSize;
    private boolean open;
    private boolean running;
    private long frames;
    private long startNanos;

    public synchronized Object invoke(Object proxy, Method method, Object[] args) throws InterruptedException {
      String name = method.getName();
      if (name.equals("open")) {
        format = (AudioFormat) args[0];
        bufferSize = ((Integer) args[1]).intValue();
        open = true;
        return null;
      }
      if (name.equals("isOpen")) {
        return Boolean.valueOf(open);
      }
      if (name.equals("close")) {
        open = running = false;
        return null;
      }
      if (name.equals("start")) {
        running = true;
        frames = 0;
        startNanos = System.nanoTime();
        return null;
      }
      if (name.equals("isActive")) {
        return Boolean.valueOf(running);
      }
      if (name.equals("getBufferSize")) {
        return Integer.valueOf(bufferSize);
      }
      if (name.equals("write")) {
        int length = ((Integer) args[2]).intValue();
        frames += length / format.getFrameSize();
        long due = startNanos + frames * 1000000000L / (long) format.getFrameRate();
        long wait = (due - System.nanoTime()) / 1000000L;
        if (wait > 0) {
          wait(wait);
        }
        return Integer.valueOf(length);
      }
      throw new UnsupportedOperationException(name);
    }
  }
}
