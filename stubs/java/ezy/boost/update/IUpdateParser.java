// Stand-in for the ezy.boost.update app-update library, which no registry serves: only the members the app calls.
package ezy.boost.update;

public interface IUpdateParser {
    UpdateInfo parse(String source) throws Exception;
}
