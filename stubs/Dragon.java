import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A plain stand-in for the Dragon language's interpreter, a separate host program that is not rebuilt
 * here. It runs a file whose lines are show "text" (prints the text) or showln "text" (prints it and a
 * line end), skipping blank lines and // comments; any other line is refused with exit code 1.
 */
public class Dragon {
	
	/**
	 * runs the file
	 * @param args the file's path
	 */
	public static void main(String[] args) throws Exception {
		List<String> lines = Files.readAllLines(Path.of(args[0]));
		Pattern statement = Pattern.compile("(showln|show)\\s+\"(.*)\"");
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i).trim();
			Matcher matcher = statement.matcher(line);
			if (line.isEmpty() || line.startsWith("//")) {
				continue;
			} else if (matcher.matches()) {
				System.out.print(matcher.group(2) + (matcher.group(1).equals("showln") ? System.lineSeparator() : ""));
			} else {
				System.out.flush();
				System.err.println("line " + (i + 1) + ": not supported by this stand-in");
				System.exit(1);
			}
		}
		System.out.flush();
	}
}
