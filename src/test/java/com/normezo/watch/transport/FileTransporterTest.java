/*
 * Runs a FileTransporter against the in-memory watch. A file sent once the channel is up must
 * reach the watch and report result code 0 to the listener. A file the watch delivers must arrive
 * at the listener without any accept step, with its content intact.
 */
package com.normezo.watch.transport;

import static com.normezo.watch.transport.TransportTestSupport.idle;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ingenic.iwds.Watch;
import com.ingenic.iwds.datatransactor.DataTransactor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileTransporterTest {

    @Test
    public void sendsAFileAndReceivesOneAutoConfirmed() throws Exception {
        Watch.reset();
        Application app = RuntimeEnvironment.getApplication();
        List<Integer> sendResults = new ArrayList<>();
        List<File> arrived = new ArrayList<>();
        FileTransporter transporter = FileTransporter.getTransporter(app);
        transporter.addFileListener(new FileTransporter.FileListener() {
            @Override
            public void onFileArrived(File file) {
                arrived.add(file);
            }

            @Override
            public void onReceiveFileProgress(int progress) {
            }

            @Override
            public void onSendResult(DataTransactor.DataTransactResult result) {
                sendResults.add(result.getResultCode());
            }

            @Override
            public void onSendFileProgress(int progress) {
            }
        });
        // The transporter is started before the watch connects and the channel opens, so it must
        // pick up the link when it comes.
        transporter.start();
        Watch.connect(app, "C0:FF:EE:00:00:01", "{\"v\":1}");
        Watch.setChannel(true);
        idle();

        File face = new File(app.getCacheDir(), "face.bin");
        Files.write(face.toPath(), "watch face".getBytes(StandardCharsets.UTF_8));
        transporter.send(face);
        idle();
        // The watch records the File object itself as what was sent.
        assertEquals(face, Watch.lastSent().object);
        assertEquals(List.of(0), sendResults);

        File agps = new File(app.getCacheDir(), "agps.dat");
        Files.write(agps.toPath(), "from the watch".getBytes(StandardCharsets.UTF_8));
        // No confirmation is given by the test, so onFileArrived must follow delivery on its own.
        Watch.deliverFile(agps);
        idle();
        assertEquals(1, arrived.size());
        assertEquals("from the watch", new String(Files.readAllBytes(arrived.get(0).toPath()), StandardCharsets.UTF_8));
    }
}
