/* Stand-in for the OMM repository server (stubs/omm): a small in-memory replacement, not the real server. */
package oct.omm.server;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import oct.omm.common.OmsAuthException;
import oct.omm.common.OmsAttribValException;
import oct.omm.common.OmsDupException;
import oct.omm.common.OmsException;
import oct.omm.common.OmsNotFoundException;
import oct.omm.common.OmsParamException;

/**
 * The repository: one per JVM, shared by every session, kept in memory and loaded from a plain
 * text file (see omm-repository.txt for the format). The client classes of oct.omm.client work
 * through the public methods below.
 */
public class OmsPoolManager
{
  public static final String DEFAULT_FILE = "omm-repository.txt";
  /** Type codes of the attribute catalogue. */
  public static final int INT = 1, FLOAT = 2, STRING = 3, RAW = 4, DATE = 6;
  private static final String[] TYPE_NAMES = {null, "int", "float", "string", "raw", null, "date"};
  private static final String DATE_FORMAT = "yyyy-MM-dd";

  private static OmsPoolManager current = null;

  public static class Attr
  {
    public int id, type;
    public String name;
  }

  public static class Org
  {
    public int id;
    public String name;
    public final Map<String, Attr> attrs = new LinkedHashMap<>();
    public final Set<String> multi = new TreeSet<>(), required = new TreeSet<>();
  }

  public static class Rec
  {
    public int id;
    public Org org;
    public String name, password;
    public boolean inactive;
    public final Map<String, List<Object>> values = new HashMap<>();
    public final Map<String, byte[]> raw = new HashMap<>();
  }

  private final Map<String, Attr> catalogue = new LinkedHashMap<>();
  private final Map<String, Org> orgs = new LinkedHashMap<>();
  private final Map<String, String> admins = new HashMap<>();
  private final TreeMap<Integer, Rec> members = new TreeMap<>();
  private final Map<String, Set<Integer>> roles = new HashMap<>();
  private final Map<String, List<int[]>> links = new HashMap<>();
  private int nextId = 1;
  private final SecureRandom random = new SecureRandom();

  /**
   * Loads the repository from the file at filePathName, in place of the current one.
   */
  public static synchronized OmsPoolManager getInstance(String filePathName)
  {
    try (Reader in = new FileReader(filePathName, StandardCharsets.UTF_8))
    {
      current = load(in);
      return current;
    }
    catch (IOException e)
    {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * The current repository; the default file on the class path is loaded on first use.
   */
  public static synchronized OmsPoolManager repository()
  {
    if (current == null)
    {
      try (Reader in = new InputStreamReader(
             OmsPoolManager.class.getClassLoader().getResourceAsStream(DEFAULT_FILE), StandardCharsets.UTF_8))
      {
        current = load(in);
      }
      catch (IOException e)
      {
        throw new UncheckedIOException(e);
      }
    }
    return current;
  }

  private static OmsPoolManager load(Reader in) throws IOException
  {
    OmsPoolManager repo = new OmsPoolManager();
    BufferedReader reader = new BufferedReader(in);
    String line;
    int lineNo = 0;
    while ((line = reader.readLine()) != null)
    {
      lineNo++;
      int hash = line.indexOf('#');
      String[] tok = (hash < 0 ? line : line.substring(0, hash)).trim().split("\\s+");
      if (tok[0].length() == 0)
        continue;
      try
      {
        repo.declare(tok);
      }
      catch (RuntimeException | OmsException e)
      {
        throw new IllegalArgumentException("Repository file line " + lineNo + ": " + e.getMessage(), e);
      }
    }
    return repo;
  }

  private void declare(String[] tok) throws OmsException
  {
    switch (tok[0])
    {
      case "attribute":
        Attr attr = new Attr();
        attr.id = catalogue.size() + 1;
        attr.name = tok[1];
        attr.type = Arrays.asList(TYPE_NAMES).indexOf(tok[2]);
        if (attr.type < 1)
          throw new OmsParamException("unknown type " + tok[2]);
        catalogue.put(attr.name, attr);
        break;
      case "organization":
        Org org = new Org();
        org.id = orgs.size() + 1;
        org.name = tok[1];
        for (int i = 2; i < tok.length; i++)
        {
          String name = tok[i].replaceAll("[*!]+$", "");
          org.attrs.put(name, attribute(name));
          if (tok[i].contains("*"))
            org.multi.add(name);
          if (tok[i].contains("!"))
            org.required.add(name);
        }
        orgs.put(org.name, org);
        break;
      case "admin":
        admins.put(tok[1], tok[2]);
        break;
      case "member":
        Rec rec = new Rec();
        rec.org = org(tok[1]);
        rec.name = tok[2];
        rec.password = tok[3].equals("-") ? null : tok[3];
        rec.id = nextId;
        for (int i = 4; i < tok.length; i++)
        {
          String[] kv = tok[i].split("=", 2);
          if (kv[0].equals("id"))
            rec.id = Integer.parseInt(kv[1]);
          else
            rec.values.computeIfAbsent(kv[0], k -> new ArrayList<>()).add(parse(rec.org, kv[0], kv[1]));
        }
        if (members.containsKey(rec.id) || find(rec.org, rec.name) != null)
          throw new OmsDupException("member " + rec.id + " " + rec.name);
        members.put(rec.id, rec);
        nextId = Math.max(nextId, rec.id + 1);
        break;
      case "role":
        Set<Integer> holders = roles.computeIfAbsent(tok[1], k -> new LinkedHashSet<>());
        for (int i = 2; i < tok.length; i++)
          holders.add(qualified(tok[i]).id);
        break;
      case "link":
        links.computeIfAbsent(tok[1], k -> new ArrayList<>()).add(new int[] {qualified(tok[2]).id, qualified(tok[3]).id});
        break;
      default:
        throw new OmsParamException("unknown declaration " + tok[0]);
    }
  }

  private Object parse(Org org, String attrName, String text) throws OmsException
  {
    switch (attrOf(org, attrName).type)
    {
      case INT:
        return Integer.valueOf(text);
      case FLOAT:
        return Double.valueOf(text);
      case DATE:
        try
        {
          return new SimpleDateFormat(DATE_FORMAT).parse(text);
        }
        catch (ParseException e)
        {
          throw new OmsAttribValException(text);
        }
      case STRING:
        return text;
      default:
        throw new OmsAttribValException("no value of " + attrName + " in the file");
    }
  }

  private Rec qualified(String orgSlashName) throws OmsException
  {
    String[] part = orgSlashName.split("/", 2);
    return member(org(part[0]), part[1]);
  }

  // ----- catalogue and organizations -----

  public synchronized Attr attribute(String name) throws OmsNotFoundException
  {
    Attr attr = catalogue.get(name);
    if (attr == null)
      throw new OmsNotFoundException("Attribute " + name + " not found.");
    return attr;
  }

  public synchronized Org org(String name) throws OmsNotFoundException
  {
    Org org = orgs.get(name);
    if (org == null)
      throw new OmsNotFoundException("Organization " + name + " not found.");
    return org;
  }

  /**
   * The attribute attrName of the organization, OmsParamException if it has none of that name.
   */
  public synchronized Attr attrOf(Org org, String attrName) throws OmsParamException
  {
    Attr attr = org.attrs.get(attrName);
    if (attr == null)
      throw new OmsParamException("Attribute " + attrName + " is not an attribute of " + org.name + ".");
    return attr;
  }

  public synchronized void addAttribute(Org org, Attr attr, boolean multi, boolean required) throws OmsException
  {
    if (org.attrs.containsKey(attr.name))
      throw new OmsDupException("Attribute " + attr.name + " already in " + org.name + ".");
    org.attrs.put(attr.name, attr);
    if (multi)
      org.multi.add(attr.name);
    if (required)
      org.required.add(attr.name);
  }

  public synchronized void dropAttribute(Org org, String attrName) throws OmsException
  {
    attrOf(org, attrName);
    org.attrs.remove(attrName);
    org.multi.remove(attrName);
    org.required.remove(attrName);
    for (Rec rec : members.values())
      if (rec.org == org)
      {
        rec.values.remove(attrName);
        rec.raw.remove(attrName);
      }
  }

  /**
   * Checks that every value has the Java type of the attribute.
   */
  public synchronized void checkValues(Org org, String attrName, List<Object> values) throws OmsException
  {
    int type = attrOf(org, attrName).type;
    Class<?> expected = type == INT ? Integer.class : type == FLOAT ? Double.class
                        : type == STRING ? String.class : type == DATE ? java.util.Date.class : null;
    for (Object value : values)
      if (expected == null || !expected.isInstance(value))
        throw new OmsAttribValException("Value " + value + " does not fit attribute " + attrName + ".");
  }

  // ----- sessions -----

  /**
   * With an organization, user must be an active member of it with that password; with none,
   * one of the administrator accounts.
   */
  public synchronized void authenticate(String orgName, String user, String password) throws OmsException
  {
    if (orgName == null)
    {
      if (user == null || password == null || !password.equals(admins.get(user)))
        throw new OmsAuthException("Administrator login refused for " + user + ".");
      return;
    }
    Rec rec = find(org(orgName), user);
    if (rec == null || rec.password == null || !rec.password.equals(password))
      throw new OmsAuthException("Login refused for " + user + ".");
    if (rec.inactive)
      throw new OmsAuthException("Member " + user + " is inactive.");
  }

  // ----- members -----

  private Rec find(Org org, String name)
  {
    for (Rec rec : members.values())
      if (rec.org == org && rec.name.equals(name))
        return rec;
    return null;
  }

  public synchronized Rec member(int id) throws OmsNotFoundException
  {
    Rec rec = members.get(id);
    if (rec == null)
      throw new OmsNotFoundException("Member " + id + " not found.");
    return rec;
  }

  public synchronized Rec member(Org org, String name) throws OmsNotFoundException
  {
    Rec rec = find(org, name);
    if (rec == null)
      throw new OmsNotFoundException("Member " + name + " not found in " + org.name + ".");
    return rec;
  }

  public synchronized Rec member(int orgId, String name) throws OmsNotFoundException
  {
    for (Org org : orgs.values())
      if (org.id == orgId)
        return member(org, name);
    throw new OmsNotFoundException("Organization " + orgId + " not found.");
  }

  /**
   * A new member; with a null name it is named by its new id.
   */
  public synchronized Rec create(Org org, String name, String password) throws OmsException
  {
    if (name != null && find(org, name) != null)
      throw new OmsDupException("Member " + name + " already exists in " + org.name + ".");
    Rec rec = new Rec();
    rec.id = nextId++;
    rec.org = org;
    rec.name = name == null ? String.valueOf(rec.id) : name;
    rec.password = password;
    members.put(rec.id, rec);
    return rec;
  }

  public synchronized void delete(int id) throws OmsException
  {
    member(id);
    members.remove(id);
    for (Set<Integer> holders : roles.values())
      holders.remove(id);
    for (List<int[]> pairs : links.values())
      pairs.removeIf(pair -> pair[0] == id || pair[1] == id);
  }

  public synchronized void rename(Rec rec, String newName) throws OmsException
  {
    Rec other = find(rec.org, newName);
    if (other != null && other != rec)
      throw new OmsDupException("Member " + newName + " already exists in " + rec.org.name + ".");
    rec.name = newName;
  }

  /**
   * Copies of the member's values, as kept by a member handle.
   */
  public synchronized Map<String, List<Object>> copyValues(Rec rec)
  {
    Map<String, List<Object>> copy = new HashMap<>();
    rec.values.forEach((name, list) -> copy.put(name, new ArrayList<>(list)));
    return copy;
  }

  /**
   * A copy of the member's values of one attribute; empty when unset.
   */
  public synchronized ArrayList<Object> values(Rec rec, String attrName)
  {
    return new ArrayList<>(rec.values.getOrDefault(attrName, List.of()));
  }

  public synchronized void write(Rec rec, String attrName, List<Object> values) throws OmsException
  {
    member(rec.id);
    attrOf(rec.org, attrName);
    rec.values.put(attrName, new ArrayList<>(values));
  }

  public synchronized byte[] getRaw(Rec rec, String attrName) throws OmsException
  {
    rawAttr(rec, attrName);
    byte[] data = rec.raw.get(attrName);
    return data == null ? null : data.clone();
  }

  public synchronized void setRaw(Rec rec, String attrName, byte[] data) throws OmsException
  {
    rawAttr(rec, attrName);
    if (data == null)
      rec.raw.remove(attrName);
    else
      rec.raw.put(attrName, data.clone());
  }

  private void rawAttr(Rec rec, String attrName) throws OmsException
  {
    member(rec.id);
    if (attrOf(rec.org, attrName).type != RAW)
      throw new OmsAttribValException("Attribute " + attrName + " is not raw.");
  }

  public synchronized void setPassword(Rec rec, String oldPassword, String newPassword) throws OmsException
  {
    if (rec.password == null || !rec.password.equals(oldPassword))
      throw new OmsAuthException("Wrong password for " + rec.name + ".");
    rec.password = newPassword;
  }

  public synchronized String setTempPassword(Rec rec)
  {
    rec.password = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
    return rec.password;
  }

  public synchronized void setInactive(Rec rec)
  {
    rec.inactive = true;
  }

  // ----- roles and links -----

  public synchronized Set<Integer> role(String name) throws OmsNotFoundException
  {
    Set<Integer> holders = roles.get(name);
    if (holders == null)
      throw new OmsNotFoundException("Role " + name + " not found.");
    return holders;
  }

  public synchronized List<int[]> link(String name) throws OmsNotFoundException
  {
    List<int[]> pairs = links.get(name);
    if (pairs == null)
      throw new OmsNotFoundException("Link " + name + " not found.");
    return pairs;
  }

  /**
   * The members among ids, in ascending id order; unknown ids are left out.
   */
  public synchronized List<Rec> members(Iterable<Integer> ids)
  {
    TreeMap<Integer, Rec> found = new TreeMap<>();
    for (Integer id : ids)
      if (members.containsKey(id))
        found.put(id, members.get(id));
    return new ArrayList<>(found.values());
  }

  // ----- expressions -----

  /**
   * The members of org that match expr, in ascending id order.
   */
  public synchronized List<Rec> resolve(Org org, String expr) throws OmsException
  {
    if (expr == null)
      throw new OmsParamException("Null expression.");
    Parser parser = new Parser(org, expr);
    Predicate<Rec> test = parser.or();
    parser.skip();
    if (parser.pos != expr.length())
      throw new OmsParamException("Unexpected text at " + parser.pos + " in " + expr);
    List<Rec> result = new ArrayList<>();
    for (Rec rec : members.values())
      if (rec.org == org && test.test(rec))
        result.add(rec);
    return result;
  }

  /**
   * expr := and ('||' and)*, and := term ('&&' term)*, term := '(' expr ')' | name ('=='|'=') 'text'.
   * "==" compares the text of a value, "=" also lets '%' stand for any run of characters; '' in
   * the text stands for one quote;
   * om_acctname is the member's name and om_id its id.
   */
  private class Parser
  {
    final Org org;
    final String s;
    int pos = 0;

    Parser(Org org, String s)
    {
      this.org = org;
      this.s = s;
    }

    void skip()
    {
      while (pos < s.length() && Character.isWhitespace(s.charAt(pos)))
        pos++;
    }

    boolean eat(String token)
    {
      skip();
      if (s.startsWith(token, pos))
      {
        pos += token.length();
        return true;
      }
      return false;
    }

    Predicate<Rec> or() throws OmsException
    {
      Predicate<Rec> result = and();
      while (eat("||"))
        result = result.or(and());
      return result;
    }

    Predicate<Rec> and() throws OmsException
    {
      Predicate<Rec> result = term();
      while (eat("&&"))
        result = result.and(term());
      return result;
    }

    Predicate<Rec> term() throws OmsException
    {
      if (eat("("))
      {
        Predicate<Rec> inner = or();
        if (!eat(")"))
          throw new OmsParamException("Missing ')' at " + pos + " in " + s);
        return inner;
      }
      skip();
      int start = pos;
      while (pos < s.length() && (Character.isLetterOrDigit(s.charAt(pos)) || s.charAt(pos) == '_'))
        pos++;
      String name = s.substring(start, pos);
      boolean exact = eat("==");
      if (name.length() == 0 || !(exact || eat("=")) || !eat("'"))
        throw new OmsParamException("Malformed comparison at " + start + " in " + s);
      int end = s.indexOf('\'', pos);
      while (end >= 0 && s.startsWith("''", end))
        end = s.indexOf('\'', end + 2);
      if (end < 0)
        throw new OmsParamException("Unterminated value in " + s);
      String text = s.substring(pos, end).replace("''", "'");
      pos = end + 1;
      if (!name.equals("om_acctname") && !name.equals("om_id"))
        attrOf(org, name);
      Pattern pattern = Pattern.compile(exact ? Pattern.quote(text)
                                        : ("\\Q" + text.replace("%", "\\E.*\\Q") + "\\E"), Pattern.DOTALL);
      return rec -> {
        List<Object> values = name.equals("om_acctname") ? List.of(rec.name)
                              : name.equals("om_id") ? List.of(rec.id) : rec.values.getOrDefault(name, List.of());
        for (Object value : values)
          if (pattern.matcher(String.valueOf(value)).matches())
            return true;
        return false;
      };
    }
  }
}
