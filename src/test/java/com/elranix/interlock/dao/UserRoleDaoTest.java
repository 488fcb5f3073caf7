/*
 * Tests UserDao lookups and filtering and the way users and their roles are stored through UserDao
 * and RoleDao, each test on a fresh database. user builds an unsaved InterlockUser with the shared
 * last name Smith. roleNames reads a user's role links through RoleDao and sorts their names, so
 * the assertions ignore query order.
 */
package com.elranix.interlock.dao;

import static org.junit.Assert.*;

import com.elranix.interlock.dbo.InterlockRole;
import com.elranix.interlock.dbo.InterlockUser;
import com.elranix.interlock.dbo.InterlockUserRole;
import com.elranix.interlock.manager.dbo.PageResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.hibernate.criterion.Order;
import org.junit.Before;
import org.junit.Test;

public class UserRoleDaoTest extends H2Db {

    private UserDao users;
    private RoleDao roles;

    private static InterlockUser user(String id, String username, String first, String cell) {
        InterlockUser u = new InterlockUser(id);
        u.setUserUsername(username);
        u.setUserFirstname(first);
        u.setUserLastname("Smith");
        u.setUserContactCell(cell);
        return u;
    }

    @Before
    public void daos() {
        users = dao(new UserDao());
        roles = dao(new RoleDao());
    }

    private List<String> roleNames(String userId) {
        List<String> names = new ArrayList<>();
        for (InterlockUserRole ur : roles.findUserRoles(userId)) {
            names.add(ur.getRole().getRoleName());
        }
        names.sort(null);
        return names;
    }

    @Test
    public void findsByUsernameIdAndFilter() {
        save(user("u1", "anna", "Anna", "0821"), user("u2", "ben", "Ben", "0832"), user("u3", "bea", "Bea", "0821"));
        assertEquals("u2", users.findByUsername("ben").getUserId());
        assertNull(users.findByUsername("nobody"));
        assertEquals("bea", users.findSingleUser("u3").getUserUsername());

        // B* fits Ben and Bea, Smi* fits every last name, and 0821 fits only Anna and Bea; Bea
        // alone meets every condition, so the count is 1.
        PageResult<InterlockUser> page = users.findInterlockUsers(0, 1, users.buildRequestUser(null, "B*", "Smi*", "0821"));
        assertEquals(1, page.getCount());
        assertEquals("u3", page.getList().get(0).getUserId());
        // A first argument of 1 with room for 5 returns 2 of the 3 ids, so it skips one row rather
        // than selecting a page; the count stays 3.
        page = users.findInterlockUsers(1, 5, users.buildRequestUser("u1,u2,u3", null, null, null));
        assertEquals(3, page.getCount());
        assertEquals(2, page.getList().size());
    }

    @Test
    public void addsUserWithRolesCreatingMissingOnes() {
        InterlockUser noId = user(null, "anna", "Anna", null);
        // This call runs with a null id; both calls name ROLE_USER, which must be stored only
        // once.
        users.addUserWithRoles(noId, Arrays.asList("ROLE_ADMIN", "ROLE_USER"));
        users.addUserWithRoles(user("u2", "ben", "Ben", null), Arrays.asList("ROLE_USER"));

        String id = users.findByUsername("anna").getUserId();
        // The null id was replaced with a generated 36-character value.
        assertEquals(36, id.length());
        assertEquals(Arrays.asList("ROLE_ADMIN", "ROLE_USER"), roleNames(id));
        assertEquals(Arrays.asList("ROLE_USER"), roleNames("u2"));
        // There are two role rows, not three: the second call reused ROLE_USER instead of adding
        // it again.
        assertEquals(2, roles.getCount(InterlockRole.class, null));

        // Adds ROLE_KEYHOLDER beside the existing ROLE_USER rather than replacing it, as the next
        // check shows.
        roles.assignRoleKeyholder(users.findSingleUser("u2"));
        assertEquals(Arrays.asList("ROLE_KEYHOLDER", "ROLE_USER"), roleNames("u2"));
        // In ascending roleName order, ROLE_ADMIN sorts before ROLE_KEYHOLDER and ROLE_USER.
        assertEquals("ROLE_ADMIN", roles.getList(InterlockRole.class, 1, 0, Order.asc("roleName"), null).get(0).getRoleName());
    }
}
