package oct.util.logger;

import java.util.Vector;

import oct.util.general.IntComparator;

/**
This example shows the usage of a filter,
FileHandler and ConsoleHandler.  It writes
messages to a file and to stdout.
*/
public class Example {
	public static void main(String args[]) {

		//Create Logger instance
		Logger log = new Logger();
		System.out.println("created logger... ");

		//Create a FileHandler
		FileHandler fHandler = new FileHandler("D:\\devuser\\omjava\\oct\\util\\logger\\pmp.log");
		System.out.println("created filehandler...");

		ConsoleHandler cHandler = new ConsoleHandler();
		System.out.println("created filehandler...");

		//Create a Filter object
		Integer i = new Integer(3);
		// The message passes this filter only when the comparator finds the argument greater
		// than 3.
		Filter filter = new Filter(i, Filter.GT, new IntComparator());
		System.out.println("created filter...");

		Integer j = new Integer(5);

		//These comparisions are for the FileHandler
		fHandler.addFilter(filter);
		// Each handler needs one argument per filter; otherwise its execute returns false and
		// writes nothing.
		fHandler.addFilterArg(j);

		//These comparisions are for the ConsoleHandler
		cHandler.addFilter(filter);
		cHandler.addFilterArg(j);
		System.out.println("added filter...");

		//Create and set formatter
		LogFormatter lFormatter = new LogFormatter();
		System.out.println("added formatter...");
		// Only the file output gets the timestamp prefix; the console prints the message
		// unformatted.
		fHandler.setFormatter(lFormatter);
		System.out.println("set formatter...");

		//Add the handler to the Logger
		log.addHandler(fHandler);
		System.out.println("added handler... ");

		log.addHandler(cHandler);
		System.out.println("added handler... ");

		//Arguments substituted into the message
		Vector v = new Vector();
		v.add("hello");
		v.add("world");

		// The key is looked up in the "logger" bundle for English, and "hello" and "world" replace
		// %1 and %2.
		log.message("PMP-test", v);
		System.out.println("message logged...");
	}
}
