package com.zalsatro.app.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class RootShell {
    /**
     * This will execute a single command via the supplied boolean
     *
     * @param command the command to run
     * @param privileged Whether or not to run it as root
     * @return A List of Strings that represent what the command "echo"ed out
     */
    public static List<String> runCommand(String command, boolean privileged) {
        return runScript(new String[]{command}, privileged);
    }

    /**
     * This will execute multiple commands via the supplied boolean
     *
     * @param commands the commands to run
     * @param privileged Whether or not to run them as root
     * @return A List of Strings that represent what the commands "echo"ed out
     */
    public static List<String> runCommands(List<String> commands, boolean privileged) {
        return runScript(commands == null ? null : commands.toArray(new String[0]), privileged);
    }

    /**
     * This will execute an SH script via the specified shell binary for all commands
     *
     * @param commands the commands to run
     * @param privileged Whether or not to run them as root
     * @return A List of Strings that represent what the script "echo"ed out
     */
    public static List<String> runScript(String[] commands, boolean privileged) {
        // Null or empty input returns null rather than an empty list, so callers must handle both.
        if (commands != null) {
            if (commands.length == 0) {
                return null;
            }
        } else {
            return null;
        }

        List<String> output = new ArrayList<>();
        DataOutputStream os = null;
        BufferedReader in = null;
        Process process = null;
        try {
            // stderr is merged into stdout, so the returned lines hold both streams.
            process = new ProcessBuilder().command(privileged ? "su" : "sh").redirectErrorStream(true).start();
            os = new DataOutputStream(process.getOutputStream());

            for (String command : commands) {
                // Null entries are skipped, and each command goes to the shell as its own line.
                if (command != null) {
                    os.write(command.getBytes());
                    os.writeBytes("\n");
                    os.flush();
                }
            }
            // Without this exit the shell keeps waiting for input and waitFor never returns.
            // Output is read only after the process ends.
            os.writeBytes("exit\n");
            os.flush();

            // read in buffer till end of stream
            process.waitFor();
            in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                output.add(line);
                Log.e("rootMsg", line);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                process.destroy();
            }
        }

        // After an exception this holds only the lines read so far, possibly none.
        return output;
    }

    public static boolean isRooted()
    {
        Process process = null;
        DataOutputStream os = null;
        try
        {
            process = Runtime.getRuntime().exec("su");

            os = new DataOutputStream(process.getOutputStream());

            os.writeBytes("exit\n");
            os.flush();

            // Exit code 0 means su started a shell. If su cannot be run, exec throws and the
            // result is false.
            int exitValue = process.waitFor();

            if (exitValue == 0)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        catch (Exception e)
        {
            return false;
        }
        finally
        {
            try
            {
                if (os != null)
                {
                    os.close();
                }
                process.destroy();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
